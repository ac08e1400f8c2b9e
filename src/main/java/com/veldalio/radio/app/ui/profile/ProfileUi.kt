/*
 * Reads and writes boolean switch flags in a Preferences DataStore, using the given string as the
 * name of a boolean preferences key.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.runtime.MutableState
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.firstOrNull

private suspend fun loadSwitchState(
    preference: DataStore<Preferences>,
    key: String,
    keyState: MutableState<Boolean>
) {
    val preferences = preference.data.firstOrNull()
    // The result is false when the key is absent or when data emits nothing.
    val state = preferences?.get(booleanPreferencesKey(key)) ?: false
    keyState.value = state
}

internal suspend fun saveSwitchState(
    preference: DataStore<Preferences>,
    key: String,
    isChecked: Boolean
) {
    // edit runs as one atomic read-modify-write and suspends until the change is stored.
    preference.edit {
        it[booleanPreferencesKey(key)] = isChecked
    }
}
