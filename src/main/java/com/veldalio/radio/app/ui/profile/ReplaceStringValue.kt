/*
 * Overwrites the string stored under key with keyValue in a MutablePreferences, such as one opened
 * by a DataStore edit.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

fun replaceStringValue(key: String, keyValue: String,
                       preferences: MutablePreferences) {
    preferences.set(stringPreferencesKey(key), keyValue)

}
