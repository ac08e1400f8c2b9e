/*
 * Handles a switch toggle by launching a background save, calling onSwitch and updating keyState.
 */
package com.veldalio.radio.app.ui.notification

import androidx.compose.runtime.MutableState
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SwitchChangeHandler(
    private val prefs: DataStore<Preferences>?,
    private val scope: CoroutineScope,
    private val onSwitch: (Boolean) -> Unit,
    private val key: String,
    private val keyState: MutableState<Boolean>
): (Boolean) -> Unit {
    override operator fun invoke(isChecked: Boolean) {
        // A null store ignores the toggle: no save, callback or state change.
        prefs?.let {
            // The launch is not awaited, so the UI can update before the write lands.
            scope.launch(context = Dispatchers.Default, block = SaveSwitchPreference(it, key, isChecked))
            onSwitch(isChecked)
            keyState.value = isChecked
        }
    }
}
