/*
 * Requests closing the session; state is always reset, and a stop is logged only when there is a
 * current element.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.stop.StopEvent

data class StopSession(
    val stopEvent: StopEvent?
) : PlaybackLogging()
