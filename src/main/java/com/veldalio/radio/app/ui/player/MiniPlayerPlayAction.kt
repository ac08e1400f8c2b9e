/*
 * Starts playback through the view model's service connection unless the alpha captured at
 * construction is zero or less.
 */
package com.veldalio.radio.app.ui.player

import com.veldalio.radio.app.main.player.PlayerDataViewModel

internal class MiniPlayerPlayAction constructor(private val miniPlayerAlpha: Float, private val viewModel: PlayerDataViewModel) : Function0<Unit> {
    override fun invoke() {
        if (miniPlayerAlpha > 0f) viewModel.musicServiceConnection.play()
    }
}
