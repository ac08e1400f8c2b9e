package com.veldalio.radio.app.event.subscribe

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

/**
 * Returns Unit and changes nothing, whether or not the key exists.
 */
suspend fun readOldSubscriptionsPodcast(preferences: MutablePreferences) {
    // The stored value is read but not used
    preferences[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST]
}
