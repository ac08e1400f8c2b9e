/*
 * Registers and removes EngagementListener instances per channel id, each tied to a metaContentId
 * that can be changed later, while engagement exposes a list of FirebaseEngagementLevel values.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.FirebaseEngagementLevel
import com.veldalio.radio.core.models.interfaces.other.EngagementListener

interface EngagementRepository {
    fun addEngagementListener(
        channelId: Int,
        listener: EngagementListener,
        metaContentId: Int
    )

    fun removeEngagementListener(channelId: Int, listener: EngagementListener)
    fun updateMetaContentId(metaContentId: Int, listener: EngagementListener)
    val engagement: List<FirebaseEngagementLevel>
}
