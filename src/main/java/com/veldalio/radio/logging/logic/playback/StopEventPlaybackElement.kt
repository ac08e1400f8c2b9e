/*
 * Pairs a stop event with the element playing at the stop; startTime drives the reported elapsed
 * time.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.stop.StopEvent

class StopEventPlaybackElement(
    startTime: Long,
    val stopEvent: StopEvent,
    val playbackElement: PlaybackElement,
) : PlaybackElement(startTime = startTime)
