/*
 * Deletes the DEV_MODE key from the preferences being edited, so later reads find no stored value.
 */
package com.veldalio.radio.app.ui.profile

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

// Remove DEV MODE function
internal suspend fun removeDevMode(preferences: MutablePreferences) {
    preferences.remove(AppDataStore.DEV_MODE)
}
