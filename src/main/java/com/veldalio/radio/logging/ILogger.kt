package com.veldalio.radio.logging

import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.logging.engagement.UserEngagementValue

/**
 * event is a plain call, but sendEngagement suspends, so engagement must be sent from a coroutine
 * or another suspend function.
 */
interface ILogger {
    /**
     * Send a generic event (log).
     *
     * @param baseLog [BaseLog] to send.
     */
    fun event(baseLog: BaseLog)

    /**
     * Send engagement event.
     *
     * @param doLike Let user like or dislike a song. [UserEngagementValue].
     * @param channel Current playing channel of user.
     * @param metaContentId Current playing channel current metadata content ID.
     */
    suspend fun sendEngagement(
        doLike: UserEngagementValue,
        channel: RadioChannelItem?,
        metaContentId: Int,
    )
}
