package com.veldalio.radio.app.ui.notification

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

/**
 * Edit transform that overwrites one boolean key with isChecked; SaveSwitchPreference runs it
 * inside DataStore.edit.
 */
internal class SetSwitchPreference(
    private val key: String,
    private val isChecked: Boolean
): suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // Any earlier value under the key is replaced.
        preferences[booleanPreferencesKey(key)] = isChecked
    }
}
