/*
 * Stores keyValue under a string preferences key in the given MutablePreferences; storeStringValue
 * calls it inside a DataStore edit.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

fun setStringValue(key: String, keyValue: String,
                   preferences: MutablePreferences) {
    preferences.set(stringPreferencesKey(key), keyValue)

}
