/*
 * Wraps a play event with a nanoTime start so it can be sent and kept in session history.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.play.PlayEvent

class PlayEventPlaybackElement(startTime: Long, val playEvent: PlayEvent) : PlaybackElement(startTime = startTime)
