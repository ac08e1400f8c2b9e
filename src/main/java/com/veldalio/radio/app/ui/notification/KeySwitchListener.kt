/*
 * Handles a switch toggle by saving the value to preferences in the background, syncing the keyed
 * channel's subscription through the view model, and mirroring the value into Compose state.
 */
package com.veldalio.radio.app.ui.notification

import androidx.compose.runtime.MutableState
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KeySwitchListener(private val scope: CoroutineScope, private val key: String, private val viewModel: ConfirmUserStepsViewModel?, private val prefs: DataStore<Preferences>, private val keyState: MutableState<Boolean>) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        // The save is launched without being awaited, so the state update below may run before it
        // completes.
        scope.launch(Dispatchers.Default, block = SaveIconPreference(prefs, key, enabled))
        // The part after the first "_" names the channel whose subscription follows the switch.
        val splitKeys = key.split("_")
        // For example, "alerts_news" passes "news", while a key without "_" yields one part and
        // skips the subscription change.
        if (splitKeys.size > 1) {
            viewModel?.eventRepository?.changesChannelSubscription(splitKeys[1], enabled)
        }
        keyState.value = enabled
    }
}
