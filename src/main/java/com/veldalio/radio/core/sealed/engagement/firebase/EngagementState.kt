/*
 * Models an engagement lookup as Unknown, Failed, or Success carrying engagement levels.
 */
package com.veldalio.radio.core.sealed.engagement.firebase

import com.veldalio.radio.core.models.classes.FirebaseEngagementLevel

sealed class EngagementState {
    data object Unknown : EngagementState()
    data object Failed : EngagementState()
    /**
     * Entries in this list may be null.
     */
    data class Success(
        val engagement: List<FirebaseEngagementLevel?>
    ) : EngagementState()
}
