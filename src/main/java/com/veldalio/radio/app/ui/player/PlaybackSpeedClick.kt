/*
 * Click handler that moves playback speed one step forward, updating the shown label and the
 * player's speed together.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.runtime.MutableState
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.main.player.big_player.podcast.getNextSpeed
import com.veldalio.radio.app.main.player.big_player.podcast.getNextSpeedText

internal class PlaybackSpeedClick(
    private val rememberTextSpeed: MutableState<String>,
    private val viewModel: PlayerDataViewModel?
) : () -> Unit {
    override fun invoke() {
        // The next label and the next float are both derived from the current text before it is
        // overwritten; reading after the assignment would advance two steps.
        val textSpeed = getNextSpeedText(rememberTextSpeed.value)

        val speedFloat = getNextSpeed(rememberTextSpeed.value)

        // Update the remembered text speed
        rememberTextSpeed.value = textSpeed

        // Update the playback speed dynamically
        viewModel?.musicServiceConnection?.setPlaybackSpeed(speedFloat)
    }
}
