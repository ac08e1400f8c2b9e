/*
 * Wraps a switch event; startTime is the outgoing element's start, which gives its elapsed time.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.switch_.SwitchEvent

class SwitchEventPlaybackElement(
    startTime: Long,
    val switchEvent: SwitchEvent,
) : PlaybackElement(startTime = startTime)
