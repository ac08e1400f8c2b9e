/*
 * Handles one seek button that has two modes. When true, it launches a coroutine that sends the
 * "SKIP_TO_NEXT" command with an empty Bundle. When false, it calls seekForward straight away on
 * the calling thread. If the view model or its connection is null, nothing happens.
 */
package com.veldalio.radio.app.ui.player

import android.os.Bundle
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

private class SeekToggleHandler(
    private val scope: CoroutineScope,
    private val mainViewModel: PlayerDataViewModel?
) : (Boolean) -> Unit {
    override fun invoke(isFastForward: Boolean) {
        if (isFastForward) {
            Timber.i("Seeking To Next")
            scope.launch {
                mainViewModel?.musicServiceConnection?.sendCommand(
                    "SKIP_TO_NEXT",
                    Bundle()
                )
            }
        } else {
            mainViewModel?.musicServiceConnection?.seekForward()
        }
    }
}
