/*
 * Runs as a coroutine block that copies a stored boolean setting from a preferences DataStore into
 * Compose state, and otherwise runs a store edit with the default value when the key is absent.
 */
package com.veldalio.radio.app.ui.notification

import androidx.compose.runtime.MutableState
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull

private class NotificationSwitchStateLoader(
    private val prefs: DataStore<Preferences>?,
    private val key: String,
    private val keyState: MutableState<Boolean>,
    private val defaultValue: Boolean
): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // With a null store nothing happens and keyState keeps its current value; firstOrNull
        // reads only the first emitted snapshot, not later changes.
        prefs?.let { dataStore ->
            // Uses the stored value, or stores the default when none exists yet
            dataStore.data.firstOrNull()?.get(booleanPreferencesKey(key))?.let { value ->
                keyState.value = value
            } ?: dataStore.edit(SetDefaultSwitchPreference(key, defaultValue, keyState))
        }
    }
}
