/*
 * Persists the most recently played item and a few app values in two Preferences DataStores, and
 * reads them back as playback metadata, as a Media3 MediaItem, or as flows.
 * saveRecentPlayedElement replaces the whole last-played store with the fields of one metadata
 * kind, and latestMediaAsMediaItem, loadRecentPlayedElement and latestLastPlayedFlow read that
 * store back. The radio channel id lives in the second store under WELCOME_BANNER_DONE_KEY. It is
 * written on a fire-and-forget coroutine and read either by blocking or as a flow.
 * getLatestLastPlayedOrCurrentRadio joins both stores and loads the saved channel from the
 * PlayableSource when no last-played item is known.
 */
package com.veldalio.radio.core.common

import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.persistent.PlayerDataStore
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import com.veldalio.radio.core.repositories.PlayableSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * lastPlayedPreference only ever holds the keys of a single item, while devPreference also holds
 * the stream URL, the token and the channel id, and its writes never clear other keys.
 */
class PersistentStorageRecentImpl(
    private val lastPlayedPreference: DataStore<Preferences>, private val devPreference: DataStore<Preferences>, private val source: PlayableSource
) : PersistentStorageRecent {
    override suspend fun saveRecentPlayedElement(description: PlayableMetadata) {
        withContext(Dispatchers.IO) {
            // The edit runs as one atomic transformation, and the clear inside it drops keys left
            // by an earlier item of another kind. For example, saving a clip after an episode
            // removes the episode keys, so the next read cannot mix the two.
            lastPlayedPreference.edit { prefs ->
                prefs.clear()
                // A description that matches none of the three branches leaves the store empty
                // after the clear.
                when (description) {
                    is RadioPlayableMetadata -> {
                        // Every branch writes the media id and stream keys, because
                        // latestMediaAsMediaItem reads both whatever the kind.
                        prefs[PlayerDataStore.RECENT_MEDIA_ID_KEY] = description.mediaId
                        prefs[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] = description.stream
                        prefs[PlayerDataStore.RECENT_RADIO_CHANNEL_ID_KEY] = description.channelId
                        prefs[PlayerDataStore.RECENT_RADIO_CHANNEL_NAME_KEY] = description.name

                        prefs[PlayerDataStore.RECENT_NIELSEN_CHANNEL_ID_KEY] = description.nielsenChannelId
                        prefs[PlayerDataStore.RECENT_NIELSEN_STATION_TYPE_KEY] = description.stationType
                        prefs[PlayerDataStore.RECENT_NIELSEN_STATION_ID_KEY] = description.stationId

                        prefs[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_KEY] = description.icon
                        prefs[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_SQUARE_KEY] = description.iconSquare
                        prefs[PlayerDataStore.RECENT_RADIO_CHANNEL_JSON_STRING_KEY] = description.jsonString
                    }

                    is EpisodePlayableMetadata -> {
                        prefs[PlayerDataStore.RECENT_MEDIA_ID_KEY] = description.mediaId
                        prefs[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] = description.stream
                        prefs[PlayerDataStore.RECENT_EPISODE_ID_KEY] = description.episodeId
                        prefs[PlayerDataStore.RECENT_EPISODE_TITLE_KEY] = description.title
                        prefs[PlayerDataStore.RECENT_EPISODE_DESCRIPTION_ID_KEY] = description.description
                        prefs[PlayerDataStore.RECENT_EPISODE_DATE_KEY] = description.publishedDate
                        prefs[PlayerDataStore.RECENT_EPISODE_DURATION_KEY] = description.duration

                        // When inHouseId is null the key stays absent, since the store was just
                        // cleared.
                        description.inHouseId?.let {
                            prefs[PlayerDataStore.RECENT_EPISODE_INHOUSE_ID_KEY] = it
                        }
                        prefs[PlayerDataStore.RECENT_EPISODE_ENRICHEDMETADATA_KEY] = description.enrichedAdMetadata
                        prefs[PlayerDataStore.RECENT_EPISODE_PODCAST_ID_KEY] = description.podcastId
                        prefs[PlayerDataStore.RECENT_EPISODE_PODCAST_IMAGE_KEY] = description.image
                        prefs[PlayerDataStore.RECENT_EPISODE_PODCAST_TITLE_KEY] = description.podcastTitle
                    }

                    is ClipPlayableMetadata -> {
                        prefs[PlayerDataStore.RECENT_MEDIA_ID_KEY] = description.mediaId
                        prefs[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] = description.stream
                        prefs[PlayerDataStore.RECENT_NEWS_TITLE_KEY] = description.title
                        prefs[PlayerDataStore.RECENT_NEWS_SUBTITLE_KEY] = description.subtitle
                        prefs[PlayerDataStore.RECENT_NEWS_DATE_KEY] = description.date
                        prefs[PlayerDataStore.RECENT_NEWS_IMAGE_KEY] = description.image
                        prefs[PlayerDataStore.RECENT_NEWS_DURATION_KEY] = description.duration
                    }
                }
            }
        }
    }

    /**
     * Only this key is replaced, and the other dev keys are kept.
     */
    override suspend fun saveCurrentBuiltStreamUrl(currentUrl: String) {
        devPreference.edit { prefs ->
            prefs[AppDataStore.CURRENT_STREAM_URL] = currentUrl
        }
    }

    override suspend fun saveFcmToken(token: String) {
        devPreference.edit { prefs -> prefs[AppDataStore.LATEST_FCM_TOKEN_SIGNED_OUT] = token }
    }

    /**
     * Reads the item through the same extension that latestLastPlayedFlow uses, so both give the
     * same result for the same stored data.
     */
    override suspend fun loadRecentPlayedElement(): PlayableMetadata? {
        return lastPlayedPreference.getLastPlayedElementFromMediaID()
    }

    override suspend fun latestMediaAsMediaItem(): MediaItem {
        val preferenceFlow: Flow<Preferences> = lastPlayedPreference.data
        // Takes one snapshot, so all fields below come from the same saved state.
        val prefs = preferenceFlow.first()
        // With no saved media id this falls back to "radio-<id>", or "radio--1" when no
        // channel is stored.
        val mediaId = prefs[PlayerDataStore.RECENT_MEDIA_ID_KEY] ?: "radio-${loadLastPlayedRadioChannel()}"
        // The segment before the first "-" selects the type, e.g. "radio-12" gives "radio". Any
        // other prefix matches no branch, so the metadata stays empty.
        val splittedId = mediaId.split("-")
        // If no branch below matches, the item gets this builder with nothing set.
        val metaData = MediaMetadata.Builder()

        when (splittedId.getOrNull(0)) {
            "radio" -> {
                val channelName = prefs[PlayerDataStore.RECENT_RADIO_CHANNEL_NAME_KEY]
                // A missing title becomes "", and missing artwork is parsed from "" rather than
                // passing null to Uri.parse.
                metaData.setTitle(channelName ?: "")
                val channelIcon = prefs[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_KEY]
                metaData.setArtworkUri(Uri.parse(channelIcon ?: ""))
                metaData.setIsPlayable(true)
                metaData.setIsBrowsable(false)
                metaData.setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
            }

            "clip" -> {
                val newsTitle = prefs[PlayerDataStore.RECENT_NEWS_TITLE_KEY]
                metaData.setTitle(newsTitle ?: "")
                // The subtitle is passed as stored, so it is null when the key is absent.
                metaData.setSubtitle(prefs[PlayerDataStore.RECENT_NEWS_SUBTITLE_KEY])
                val newsImage = prefs[PlayerDataStore.RECENT_NEWS_IMAGE_KEY]
                metaData.setArtworkUri(Uri.parse(newsImage ?: ""))
                metaData.setIsPlayable(true)
                metaData.setIsBrowsable(false)
                metaData.setMediaType(MediaMetadata.MEDIA_TYPE_NEWS)
            }

            "episode" -> {
                val episodeTitle = prefs[PlayerDataStore.RECENT_EPISODE_TITLE_KEY]
                metaData.setTitle(episodeTitle ?: "")
                metaData.setSubtitle(prefs[PlayerDataStore.RECENT_EPISODE_PODCAST_TITLE_KEY])
                val podcastArtUri = prefs[PlayerDataStore.RECENT_EPISODE_PODCAST_IMAGE_KEY]
                metaData.setArtworkUri(Uri.parse(podcastArtUri ?: ""))
                metaData.setIsPlayable(true)
                metaData.setIsBrowsable(false)
                metaData.setMediaType(MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE)
            }
        }

        // The URI is null when no stream was ever saved. Every kind gets the fixed AUDIO_MPEG
        // type.
        val mediaItemRecent = MediaItem.Builder()
            .setMediaId(mediaId)
            .setUri(prefs[PlayerDataStore.RECENT_MEDIA_STREAM_KEY])
            .setMediaMetadata(metaData.build())
            .setMimeType(MimeTypes.AUDIO_MPEG).build()

        return mediaItemRecent
    }

    /**
     * combine emits only once both sources have produced a value. The channel flow emits nothing
     * while no id is stored, so this flow stays silent until a channel is saved. If the playable
     * is null and the channel is 12, the result is source.load("radio-12").
     */
    override suspend fun getLatestLastPlayedOrCurrentRadio(): Flow<PlayableMetadata?> {
        return combine(getLatestRadioChannelPlayedFlow(), latestLastPlayedFlow) { radioID, playable ->
            playable ?: source.load("radio-$radioID")
        }
    }


    override fun saveLastPlayedRadioChannel(channelId: Int) {
        // A new scope is created on each call and is not cancelled anywhere here. The function
        // returns before the write finishes, so an immediate loadLastPlayedRadioChannel may still
        // return the old id.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            devPreference.edit { prefs ->
                prefs[AppDataStore.WELCOME_BANNER_DONE_KEY] = channelId
            }
        }
    }

    override fun loadLastPlayedRadioChannel(): Int {
        // Blocks the calling thread until the first snapshot has been read.
        return runBlocking {
            // Returns -1 when the key is absent or the store emits nothing.
            return@runBlocking devPreference.data.firstOrNull()?.get(AppDataStore.WELCOME_BANNER_DONE_KEY)
        } ?: -1
    }

    /**
     * Re-reads the item on every change to the last-played store. stateIn starts collecting on the
     * first subscriber and then keeps running in its own IO scope. It starts at null and drops
     * values equal to the current one.
     */
    override val latestLastPlayedFlow: Flow<PlayableMetadata?> = flow {
        lastPlayedPreference.data.collect {
            emit(lastPlayedPreference.getLastPlayedElementFromMediaID())
        }
    }.stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.Lazily, null)

    /**
     * Because this plain flow does not remove duplicates, any change to devPreference, such as
     * saving the token, emits the same channel id again.
     */
    override suspend fun getLatestRadioChannelPlayedFlow() = flow<Int> {
        devPreference.data.collect {
            val channelId = it[AppDataStore.WELCOME_BANNER_DONE_KEY]
            // Snapshots without a stored channel are skipped, not emitted as null.
            if (channelId != null)
                emit(channelId)
        }
    }
}
