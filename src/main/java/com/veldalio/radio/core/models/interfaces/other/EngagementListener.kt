/*
 * Single-method callback pairing an engagement status with its engagement level, implementable as
 * a lambda.
 */
package com.veldalio.radio.core.models.interfaces.other

import com.veldalio.radio.core.models.classes.FirebaseEngagementLevel
import com.veldalio.radio.core.models.enums.EngagementListenerStatus

fun interface EngagementListener {
    fun onEngagementChanged(status: EngagementListenerStatus, engagement: FirebaseEngagementLevel)
}
