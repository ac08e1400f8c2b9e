/*
 * Subscribes one podcast id through the repository with prefix "podcast_", then appends it to the
 * comma-separated OLD_SUBSCRIPTIONS_PODCAST list if the result pairs confirm it.
 */
package com.veldalio.radio.app.event.subscribe

import androidx.datastore.preferences.core.MutablePreferences
import com.veldalio.radio.core.persistent.AppDataStore

internal suspend fun subscribeToOnePodcast(preferences: MutablePreferences, id: String, repository: EventRepositoryImpl) {
    val podcastsString = preferences[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST]
    val subscriptions = podcastsString?.split(",")?.map { it.trim() }?.toMutableList()

    // An absent key or an already-listed id does nothing; e.g. stored "a, b" plus id "c" is saved
    // as "a,b,c".
    if (subscriptions != null && id !in subscriptions) {
        val result = repository.subscribeToList(listOf(id), "podcast_")
        val checked = listOf(id).filter { event -> result.any { it.first == event } }
        if (checked.firstOrNull() == id) {
            subscriptions.add(id)
            preferences[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST] = subscriptions.joinToString(",")
        }
    }
}
