/*
 * Coroutine block that writes one boolean under the given key through a SetSwitchPreference edit;
 * SwitchChangeHandler launches it on Dispatchers.Default.
 */
package com.veldalio.radio.app.ui.notification

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

internal class SaveSwitchPreference(
    private val prefs: DataStore<Preferences>,
    private val key: String,
    private val isChecked: Boolean
): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The store is non-null here, so callers must null-check it first.
        prefs.edit(SetSwitchPreference(key, isChecked))
    }
}
