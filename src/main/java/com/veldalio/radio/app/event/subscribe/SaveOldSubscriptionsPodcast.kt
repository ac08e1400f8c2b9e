/*
 * Overwrites OLD_SUBSCRIPTIONS_PODCAST with podcastsString as given, with no trimming, splitting
 * or merging of existing entries.
 */
package com.veldalio.radio.app.event.subscribe

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

suspend fun saveOldSubscriptionsPodcast(preferences: MutablePreferences, podcastsString: String) {
    preferences[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST] = podcastsString
}
