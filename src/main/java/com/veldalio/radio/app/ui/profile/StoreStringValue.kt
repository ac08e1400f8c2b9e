/*
 * Saves keyValue under key in one DataStore edit; a null key or a null store skips the write
 * entirely.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

suspend fun storeStringValue(dataStore: DataStore<Preferences>?, key: String?, keyValue: String) {
    if (key != null) {
        dataStore?.edit {
            setStringValue(key, keyValue, it)
        }
    }

}
