/*
 * Requests opening a session; ignored while one is open or for other play event types.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.play.PlayEvent

data class StartSession(
    val playEvent: PlayEvent
) : PlaybackLogging()
