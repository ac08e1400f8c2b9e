/*
 * Resolves Media3 MediaItem requests into playable MediaItems. A request carrying a search query
 * goes through speech search, a request carrying only a URI becomes an ad-hoc clip, and any other
 * request is resolved by its media id. Id resolution in buildFromMediaId loads metadata through
 * PlayableSource, builds the stream item with buildStreamUrl, records the item in recent-played
 * storage and merges extras. The search route always ends in buildFromMediaId, using a "radio-" or
 * "episode-" id, and falls back to the channel id from AppSettingsData whenever a lookup step
 * fails or returns no usable data.
 */
package com.veldalio.radio.player.builder

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.veldalio.radio.core.database.AppSettingsData
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.network.ad.AdRepository
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.player.source.PersistentStorageRecent
import com.veldalio.radio.player.source.PlayableSource
import com.veldalio.radio.player.utils.buildStreamUrl
import timber.log.Timber

/**
 * The dependencies are only passed through to buildStreamUrl, PersistentStorageRecent and the API,
 * and isAutomotive is forwarded unchanged to buildStreamUrl.
 */
class MediaItemBuilder(
    private val playableSourceLoader: PlayableSource,
    private val appRepository: AppRepository,
    private val storage: PersistentStorageRecent,
    private val adRepository: AdRepository,
    private val firebaseRepository: FirebaseRepository,
    private val oneTrustRepository: OneTrustRepository,
    private val prefs: DataStore<Preferences>,
    private val context: Context,
    private val authenticator: FirebaseAuthenticator,
    private val appSettingsData: AppSettingsData,
    private val apiRepository: ApiRepository,
    private val isAutomotive: Boolean,
) {
    suspend fun buildFromMediaId(mediaId: String?, mediaItem: MediaItem?): MediaItem? {
        // A null mediaId is loaded as an empty string, and the original request is passed along so
        // the loader can also use it.
        val item = playableSourceLoader.load(mediaId.orEmpty(), mediaItem)

        if (item == null) {
            return null
        } else {
            val streamItem = buildStreamUrl(
                item,
                appRepository,
                storage,
                adRepository,
                firebaseRepository,
                oneTrustRepository,
                prefs,
                context,
                authenticator,
                isAutomotive
            )

            // Recent-played history is written before the result metadata is built, so an item is
            // recorded even when this method later returns null.
            storage.saveRecentPlayedElement(item)

            if (item is RadioPlayableMetadata) {
                // Only radio items update the last played radio channel; clips and episodes do
                // not.
                storage.saveLastPlayedRadioChannel(item.channelId)
            }

            // Stream extras first, then the requested item's extras on top
            val mediaMetadata = streamItem?.mediaMetadata
            // Only String, Int, Boolean, Float, Long, Double and Parcelable values are copied.
            // Null values and other types, such as arrays, are dropped because the when has no
            // else branch. For example, stream extras {a=1, b=x} and request extras {a=2} give
            // {a=2, b=x}.
            val extras = Bundle().apply {
                mediaMetadata?.extras?.keySet()?.forEach {
                    mediaMetadata.extras?.get(it).let { value ->
                        when (value) {
                            is String -> putString(it, value)
                            is Int -> putInt(it, value)
                            is Boolean -> putBoolean(it, value)
                            is Float -> putFloat(it, value)
                            is Long -> putLong(it, value)
                            is Double -> putDouble(it, value)
                            is Parcelable -> putParcelable(it, value)
                        }
                    }
                }
                // The request's own extras are written second, so they overwrite stream values
                // that use the same key.
                mediaItem?.mediaMetadata?.extras?.keySet()?.forEach {
                    mediaItem.mediaMetadata.extras?.get(it).let { value ->
                        when (value) {
                            is String -> putString(it, value)
                            is Int -> putInt(it, value)
                            is Boolean -> putBoolean(it, value)
                            is Float -> putFloat(it, value)
                            is Long -> putLong(it, value)
                            is Double -> putDouble(it, value)
                            is Parcelable -> putParcelable(it, value)
                        }
                    }
                }
            }

            // The merged extras replace the stream metadata's extras rather than being added to
            // them. Any other metadata fields are kept.
            val mediaMetadata2 =
                mediaMetadata
                    ?.buildUpon()
                    ?.setExtras(extras)
                    ?.build()

            if (mediaMetadata2 != null) {
                return streamItem.buildUpon().setMediaMetadata(mediaMetadata2)
                    .build()
            } else {
                // Callers turn this null into a fallback: the original request, a default channel,
                // or MediaItem.EMPTY.
                return null
            }
        }
    }

    /**
     * Resolves a requested item by media id, search query or direct URI.
     */
    suspend fun createMediaItem(mediaItem: MediaItem): MediaItem {
        val query = mediaItem.requestMetadata.searchQuery
        val uri = mediaItem.requestMetadata.mediaUri

        // A search query takes precedence over a URI when a request has both.
        if (query == null && uri == null) {
            // If the id cannot be resolved, the unchanged request is played.
            return buildFromMediaId(mediaItem.mediaId, mediaItem) ?: mediaItem
        } else if (query != null) {
            return search(query, mediaItem)
        } else {
            // Every URI-only request shares the fixed id "clip-unknown", so the recent-played
            // entry for these clips always carries the same id.
            val item = ClipPlayableMetadata(
                "clip-unknown",
                uri.toString(),
                "unknown",
                "",
                "",
                0,
                "",
            )

            storage.saveRecentPlayedElement(item)

            // The request is rebuilt with buildUpon, so fields not set here are kept from the
            // request, while its metadata is replaced by a title of "Unknown" and the request
            // extras.
            return mediaItem.buildUpon()
                .setMediaId("clip-unknown")
                .setUri(uri)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("Unknown")
                        .setExtras(mediaItem.requestMetadata.extras)
                        .build()
                )
                .build()
        }
    }

    /**
     * Never returns null. Each route tries buildFromMediaId first, then the given mediaItem, then
     * MediaItem.EMPTY. A null query is searched as an empty string.
     */
    suspend fun search(query: String?, mediaItem: MediaItem?): MediaItem {
        when (val response = apiRepository.searchSpeech(query.orEmpty())) {
            is ResultWrapper.Success -> {
                val data = response.value
                Timber.i("SpeechId: ${data.channelId}, ${data.podcastId}")

                val channelId = data.channelId
                val podcastId = data.podcastId

                // A channel match wins over a podcast match. For example, channelId 7 resolves
                // through "radio-7".
                if (channelId != null) {
                    return buildFromMediaId("radio-$channelId", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
                } else if (podcastId != null) {
                    // A podcast needs two more requests: one to get its endpoint and one to load
                    // that endpoint's items.
                    when (val response = apiRepository.getPodcastFromId(podcastId.toString())) {
                        is ResultWrapper.Success -> {
                            val podcastApi = response.value
                            val podcastQuery = podcastApi.endpoint

                            if (podcastQuery != null) {
                                when (val response = apiRepository.getSinglePodcast(podcastQuery)) {
                                    is ResultWrapper.Success -> {
                                        val newPodcast = response.value

                                        if (newPodcast.items.isNullOrEmpty()) {
                                            // A podcast with no episodes falls back to the default
                                            // channel from app settings, the same fallback used
                                            // for every failed lookup below.
                                            return buildFromMediaId("radio-${appSettingsData.channelId}", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
                                        } else {
                                            // The list was already checked to be non-empty, so
                                            // this elvis only covers reading the nullable property
                                            // a second time.
                                            val items = newPodcast.items ?: return mediaItem ?: MediaItem.EMPTY
                                            // Only the first listed episode is played. For
                                            // example, a first item with id 42 resolves through
                                            // "episode-42".
                                            return buildFromMediaId("episode-${items[0].id}", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
                                        }
                                    }
                                    else -> {
                                        return buildFromMediaId("radio-${appSettingsData.channelId}", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
                                    }
                                }
                            } else {
                                return buildFromMediaId("radio-${appSettingsData.channelId}", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
                            }
                        }
                        else -> {
                            return buildFromMediaId("radio-${appSettingsData.channelId}", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
                        }
                    }
                } else {
                    return buildFromMediaId("radio-${appSettingsData.channelId}", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
                }
            }
            else -> {
                return buildFromMediaId("radio-${appSettingsData.channelId}", mediaItem) ?: mediaItem ?: MediaItem.EMPTY
            }
        }
    }
}
