/*
 * Forwards an image click only when no playback state is known or playback is not set to play when
 * ready.
 */
package com.veldalio.radio.app.ui.home.carousel

import com.veldalio.radio.core.models.classes.player.PlaybackState

class PlaybackGuardedClick(
    private val isPlaying: PlaybackState?,
    private val onClickImage: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        // isPlaying is captured at construction, so this instance keeps that snapshot after
        // playback changes.
        if (isPlaying == null || !isPlaying.playWhenReady) {
            onClickImage()
        }
    }
}
