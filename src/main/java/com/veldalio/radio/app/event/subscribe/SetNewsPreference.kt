/*
 * Writes true under NEWS_PREFERENCE into the passed mutable preferences, switching that flag on.
 */
package com.veldalio.radio.app.event.subscribe

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

suspend fun setNewsPreference(preferences: MutablePreferences) {
    preferences[AppDataStore.NEWS_PREFERENCE] = true
}
