/*
 * Sends a custom SKIP_TO_PREVIOUS command with an empty Bundle; a null view model or connection
 * skips the call.
 */
package com.veldalio.radio.app.ui.player

import android.os.Bundle
import com.veldalio.radio.app.main.player.PlayerDataViewModel

internal suspend fun skipToPrevious(viewModel: PlayerDataViewModel?) {
    viewModel?.musicServiceConnection?.sendCommand(
        "SKIP_TO_PREVIOUS",
        Bundle()
    )
}
