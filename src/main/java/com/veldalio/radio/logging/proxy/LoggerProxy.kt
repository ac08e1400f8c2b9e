/*
 * Wraps a RainManLogging instance behind ILogger and passes every call straight through to it with
 * the same arguments. Only event does work of its own. It writes the log to Timber first, then
 * forwards it, and only after that keeps a reference to it in lastLoggedEvent.
 */
package com.veldalio.radio.logging.proxy

import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.ILogger
import com.veldalio.radio.logging.aws.StreamMetadata
import com.veldalio.radio.logging.engagement.UserEngagementValue

import timber.log.Timber

/**
 * Forwards logging calls to RainMan-logging and remembers the last logged event.
 */
class LoggerProxy(private val rainManLogging: RainManLogging) : ILogger {

    /**
     * Overwritten on each event; if the forward throws, the previous value stays.
     */
    private var lastLoggedEvent: BaseLog? = null

    override fun event(baseLog: BaseLog) {
        Timber.i("LoggerProxy: $baseLog")
        rainManLogging.event(baseLog)
        lastLoggedEvent = baseLog
    }

    /**
     * Suspends until the wrapped sendEngagement finishes.
     */
    override suspend fun sendEngagement(
        doLike: UserEngagementValue,
        channel: RadioChannelItem?,
        metaContentId: Int
    ) {
        return rainManLogging.sendEngagement(doLike, channel, metaContentId)
    }

    fun isAutomotive(isAuto: Boolean) {
        return rainManLogging.isAutomotive(isAuto)
    }

    fun updateMetadata(streamMetadata: StreamMetadata) {
        return rainManLogging.updateMetadata(streamMetadata)
    }

    fun playerState(state: Int) {
        return rainManLogging.playerState(state)
    }
}
