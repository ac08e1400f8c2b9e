/*
 * Base for logged elements; startTime is a System.nanoTime value from which elapsed milliseconds
 * are computed.
 */
package com.veldalio.radio.logging.logic.playback

open class PlaybackElement(val startTime: Long)
