/*
 * Writes the default "medium_mp3" only when the key has no string entry yet, so a stored choice
 * survives repeated calls.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

fun setDefaultQualityIfAbsent(key: String?,
                              preferences: MutablePreferences) {
    // A null key makes the call do nothing.
    if (key == null) return
    val exists: Boolean = preferences.contains(stringPreferencesKey(key))
    if (!exists) preferences.set(stringPreferencesKey(key), "medium_mp3")
}
