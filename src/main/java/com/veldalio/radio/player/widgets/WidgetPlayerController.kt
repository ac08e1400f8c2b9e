/*
 * Playback commands a widget can issue, plus a suspending call that obtains a MediaController,
 * which may be null.
 */
package com.veldalio.radio.player.widgets

import androidx.media3.session.MediaController

interface WidgetPlayerController {
    fun play(mediaId: String? = null)
    fun pause()
    fun skipToNext()
    fun skipToPrevious()
    fun fastForward()
    fun rewind()
    suspend fun awaitController(): MediaController?
}
