/*
 * Writes a string preference into a Preferences DataStore under a caller-given key; nothing is
 * written when the key or the store is null.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

suspend fun updateSoundQualityPreference(key: String?, prefs: DataStore<Preferences>?, keyValue: String?) {
    if (key != null && prefs != null) {
        prefs.edit { settings ->
            settings[stringPreferencesKey(key)] = keyValue.toString()
        }
    }
}
