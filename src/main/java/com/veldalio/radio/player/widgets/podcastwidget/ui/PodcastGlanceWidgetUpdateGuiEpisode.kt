/*
 * Writes the widget's episode list and current media id into Glance preferences. The episodes are
 * sorted by their type value and serialized to JSON with Gson. Each episode's image URL is also
 * queued through PodcastWidgetImageWorker.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import android.content.Context

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import com.google.gson.Gson
import com.veldalio.radio.player.widgets.PodcastGlanceTriple
import com.veldalio.radio.player.widgets.worker.PodcastWidgetImageWorker

import timber.log.Timber

suspend fun MutablePreferences.updateGuiEpisode(
    episodes: List<PodcastGlanceTriple>,
    mediaId: String?,
    context: Context
) {
    // Stays null if serialization throws, so the stored episode list is then left unchanged.
    var episodeJson: String? = null
    try {
        val gson = Gson()
        episodeJson =
            gson.toJson(episodes.sortedBy { it.type.value }, PodcastGlanceWidget.PODCAST_GLANCE_TRIPLE_TYPE)
    } catch (_: Exception) {
    }
    try {
        episodes.forEach {
            // An episode with no id is enqueued with -1.
            PodcastWidgetImageWorker.enqueue(
                context,
                it.episode?.imageUrl,
                it.episode?.id ?: -1
            )
        }
    } catch (e: Exception) {
        Timber.i("episodeJsonLook ${e.message}")
    }
    if (episodeJson != null) {
        this[stringPreferencesKey("podcastAppWidget_episodes")] =
            episodeJson
    }
    // A null mediaId keeps the previously stored value.
    if (mediaId != null) {
        this[stringPreferencesKey("podcastAppWidget_current_mediaId")] = mediaId
    }
}
