/*
 * Adapts a no-argument click callback into a listener that takes a PlaybackState. The state is
 * ignored and the callback simply runs.
 */
package com.veldalio.radio.app.ui.home.content.components

import com.veldalio.radio.core.models.classes.player.PlaybackState

import kotlin.Unit

internal class PlaybackStateOnClick(
    private val onClick: () -> Unit,
) : Function1<PlaybackState, Unit> {
     override fun invoke(
        playbackState: PlaybackState,
    ) {
        onClick()
    }
}
