/*
 * Represents engagement outcomes: Success carries a list of FirebaseEngagementLevel, while Failed
 * and Unknown carry no data.
 */
package com.veldalio.radio.core.sealed

import com.veldalio.radio.core.models.classes.FirebaseEngagementLevel

sealed class EngagementState {
    data class Success(val engagement: List<FirebaseEngagementLevel>): EngagementState()
    data object Failed : EngagementState()
    data object Unknown : EngagementState()
}
