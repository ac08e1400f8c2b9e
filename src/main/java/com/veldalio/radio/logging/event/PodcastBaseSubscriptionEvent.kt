/*
 * Open base that holds one podcast element; whoever creates it supplies the action string that
 * goes to BaseLog.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLog

open class PodcastBaseSubscriptionEvent(
    action: String,
    val podcast: PodcastEpisodeElement
) : BaseLog(action = action)
