/*
 * Unsubscribes one podcast id through the repository with prefix "podcast_" and drops it from the
 * comma-separated OLD_SUBSCRIPTIONS_PODCAST list, saved only when the result pairs include the id.
 */
package com.veldalio.radio.app.event.subscribe

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

internal suspend fun unsubscribePodcastLogic(preferences: MutablePreferences, id: String, repository: EventRepositoryImpl) {
    val podcastsString = preferences[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST]
    val subscriptions = podcastsString?.split(",")?.map { it.trim() }?.toMutableList()

    // Skips the repository call unless id is listed; remove drops one match, so "a, b, a" minus
    // "a" saves "b,a".
    if (subscriptions != null && subscriptions.remove(id)) {
        val result = repository.unsubscribeToList(listOf(id), "podcast_")
        val checked = listOf(id).filter { event -> result.none { it.first == event } }
        if (checked.firstOrNull() == null) {
            preferences[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST] = subscriptions.joinToString(",")
        }
    }
}
