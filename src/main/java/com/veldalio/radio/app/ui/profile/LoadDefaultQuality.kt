/*
 * Seeds a default quality under the key inside one DataStore edit, leaving any existing value
 * untouched.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

suspend fun loadDefaultQuality(dataStore: DataStore<Preferences>?, key: String?) {
    dataStore?.edit {
        setDefaultQualityIfAbsent(key, it)
    }


}
