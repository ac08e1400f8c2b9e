/*
 * Handles a switch toggle by saving the new checked value under key on the IO dispatcher and
 * updating keyState for the UI.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.runtime.MutableState
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private class ProfileSwitchToggleListener(
    private val scope: CoroutineScope,
    private val preference: DataStore<Preferences>,
    private val key: String,
    private val keyState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        scope.launch(Dispatchers.IO) { saveSwitchState(preference, key, isChecked) }
        // The state is set at once, without waiting for the launched save, so the switch shows the
        // new value before the write finishes.
        keyState.value = isChecked
    }
}
