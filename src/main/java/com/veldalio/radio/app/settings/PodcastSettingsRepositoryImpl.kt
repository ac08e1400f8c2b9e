/*
 * Persists each podcast's filter and order as JSON strings in a preferences DataStore, keyed by
 * podcast id. Saving writes both keys in one edit; loading reads one snapshot, while
 * onChangeSettings decodes every snapshot. Both readers share the Gson instance and turn malformed
 * JSON into a null field.
 */
package com.veldalio.radio.app.settings

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PodcastFilterTypeAdapter
import com.veldalio.radio.core.network.model.PodcastOrder

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

import timber.log.Timber

/**
 * The podcast settings (order and filter per podcast) have a preference store of their own; one
 * instance per process, as DataStore requires.
 */
private val Context.podcastSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "podcast_settings")

/**
 * Wraps the delegated property so the class reads the single process-wide store.
 */
private fun Context.getDataStore(): DataStore<Preferences> = podcastSettingsDataStore

class PodcastSettingsRepositoryImpl(private val context: Context): PodcastSettingsRepository {

    private val podcastSettingsDataStore: DataStore<Preferences> = context.getDataStore()
    /**
     * PodcastFilter goes through its registered adapter; PodcastOrder uses Gson's default
     * reflective mapping.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(PodcastFilter::class.java, PodcastFilterTypeAdapter())
        .create()

    override suspend fun savePodcastSettings(podcastSettings: PodcastSettings) {
        Timber.i("filterChanged: SAVE!!!! ${podcastSettings.filter}")
            // Both keys change in one edit, so readers never see a new order with an old filter; a
            // null part is stored as an empty string, not removed. For podcastId 42 the keys are
            // order_42 and filter_42.
            podcastSettingsDataStore.edit { prefs ->
                prefs[stringPreferencesKey("order_${podcastSettings.podcastId}")] = podcastSettings.order?.let{gson.toJson(it)} ?: ""
                prefs[stringPreferencesKey("filter_${podcastSettings.podcastId}")] = podcastSettings.filter?.let { gson.toJson(it) } ?: ""
            }
    }

    override suspend fun loadPodcastSettings(podcastId: Int): PodcastSettings? {
        // Takes the current snapshot; null comes back only if the data flow ends without emitting.
        val prefs = podcastSettingsDataStore.data.firstOrNull() ?: return null
        var filter: PodcastFilter? = null
        var order: PodcastOrder? = null
        // A missing key leaves the field null; only JsonSyntaxException is caught, so other
        // failures propagate.
        try {
            filter = prefs[stringPreferencesKey("filter_${podcastId}")]?.let { gson.fromJson(it, PodcastFilter::class.java) }
        } catch (e: JsonSyntaxException) {}
        try {
            order = prefs[stringPreferencesKey("order_${podcastId}")]?.let { gson.fromJson(it, PodcastOrder::class.java) }
        } catch (e: JsonSyntaxException) {}
        // Returns settings even when neither key exists, with both fields null.
        return PodcastSettings(podcastId, filter, order)
    }

    override suspend fun onChangeSettings(podcastId: Int): Flow<PodcastSettings> {
        // Emits on every store change, including other podcasts' edits, so collectors may see
        // equal settings repeatedly.
        return podcastSettingsDataStore.data.map { prefs ->
            Timber.i("filterChanged: Onchanged!")
            var filter: PodcastFilter? = null
            var order: PodcastOrder? = null
            try {
                filter = prefs[stringPreferencesKey("filter_${podcastId}")]?.let { gson.fromJson(it, PodcastFilter::class.java) }
            } catch (e: JsonSyntaxException) {}
            try {
                order = prefs[stringPreferencesKey("order_${podcastId}")]?.let { gson.fromJson(it, PodcastOrder::class.java) }
            } catch (e: JsonSyntaxException) {}
            PodcastSettings(podcastId, filter, order)
        }
    }
}
