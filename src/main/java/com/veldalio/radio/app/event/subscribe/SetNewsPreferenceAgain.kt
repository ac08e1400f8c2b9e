/*
 * Writes true under NEWS_PREFERENCE, like setNewsPreference, but is visible only inside its
 * module.
 */
package com.veldalio.radio.app.event.subscribe

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

internal suspend fun setNewsPreferenceAgain(preferences: MutablePreferences) {
    preferences[AppDataStore.NEWS_PREFERENCE] = true
}
