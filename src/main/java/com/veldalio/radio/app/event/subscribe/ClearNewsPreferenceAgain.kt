/*
 * Writes false under NEWS_PREFERENCE, like clearNewsPreference, but is visible only inside its
 * module.
 */
package com.veldalio.radio.app.event.subscribe

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

internal suspend fun clearNewsPreferenceAgain(preferences: MutablePreferences) {
    preferences[AppDataStore.NEWS_PREFERENCE] = false
}
