/*
 * Entry point callers use to hand playback requests to the logging pipeline.
 */
package com.veldalio.radio.logging.logic.playback

interface PlaybackLoggingRepository {
    fun logEvent(event: PlaybackLogging)
}
