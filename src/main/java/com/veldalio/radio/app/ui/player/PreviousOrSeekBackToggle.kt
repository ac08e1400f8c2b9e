/*
 * Given true, sends skip-to-previous inside a coroutine; given false, seeks back directly through
 * the service connection.
 */
package com.veldalio.radio.app.ui.player

import com.veldalio.radio.app.main.player.PlayerDataViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PreviousOrSeekBackToggle(
    private val scope: CoroutineScope,
    private val viewModel: PlayerDataViewModel?
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            // Launched because skipToPrevious suspends and invoke itself cannot.
            scope.launch {
                skipToPrevious(viewModel)
            }
        } else {
            viewModel?.musicServiceConnection?.seekBack()
        }
    }
}
