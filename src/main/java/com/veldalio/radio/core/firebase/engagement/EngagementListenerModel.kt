/*
 * Pairs an engagement listener with its status and the optional channel and meta-content ids it
 * relates to.
 */
package com.veldalio.radio.core.firebase.engagement

import com.veldalio.radio.core.models.enums.EngagementListenerStatus
import com.veldalio.radio.core.models.interfaces.other.EngagementListener

data class EngagementListenerModel(
    val channelId: Int?,
    val engagementListenerStatus: EngagementListenerStatus,
    val listener: EngagementListener,
    val metaContentId: Int?
)
