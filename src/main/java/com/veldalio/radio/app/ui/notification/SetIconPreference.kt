/*
 * Edit transform for DataStore.edit that sets one boolean key to isChecked; SaveIconPreference
 * passes it to the store.
 */
package com.veldalio.radio.app.ui.notification

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class SetIconPreference(
    private val key: String,
    private val isChecked: Boolean
): suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[booleanPreferencesKey(key)] = isChecked
    }
}
