/*
 * Requests recording a new media item; with a session and play event, it also logs a station
 * switch.
 */
package com.veldalio.radio.logging.logic.playback

import androidx.media3.common.MediaItem

import com.veldalio.radio.logging.play.RadioPlayEvent

data class SetMediaItem(
    val mediaItem: MediaItem,
    val playEvent: RadioPlayEvent?
) : PlaybackLogging()
