/*
 * Writes false for DEV_MODE into a preferences edit and keeps the key stored, unlike removing it.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

// Disable DEV MODE function
internal suspend fun setDevModeOff(preferences: MutablePreferences) {
    preferences[AppDataStore.DEV_MODE] = false
}
