/*
 * Click handler that starts playback via the service connection; a null view model or connection
 * makes it a no-op.
 */
package com.veldalio.radio.app.ui.player

import com.veldalio.radio.app.main.player.PlayerDataViewModel

internal class PlaybackPlayClick(
    private val viewModel: PlayerDataViewModel?
) : () -> Unit {
    override fun invoke() {
        viewModel?.musicServiceConnection?.play()
    }
}
