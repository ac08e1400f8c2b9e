/*
 * Stores the most recently played radio channel, podcast episode or news clip in one DataStore and
 * rebuilds it as PlayableMetadata or as a Media3 MediaItem. A second DataStore holds the last
 * radio channel id, the current stream URL, the GUI media id and a token. When saving, the
 * metadata type decides which group of keys is written. When loading, the part of the stored media
 * id before the first "-" ("radio", "episode" or "clip") decides which group is read, so the two
 * must agree. Reads either take one snapshot or follow a store as a flow, and several writers
 * launch on a fresh IO scope and return before the write is done.
 */
package com.veldalio.radio.player.source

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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * lastPlayedPreference holds only the recent element and the playback state, and devPreference
 * holds the other values. source is only asked for radio ids such as "radio-7".
 */
class PersistentStorageRecent(
    private val lastPlayedPreference: DataStore<Preferences>,
    private val devPreference: DataStore<Preferences>,
    private val source : PlayableSource
) : com.veldalio.radio.core.repositories.PersistentStorageRecent {

    /**
     * Suspends until the transaction is committed. A description of any other PlayableMetadata
     * subtype leaves the store empty, so later loads return null.
     */
    override suspend fun saveRecentPlayedElement(description: PlayableMetadata)
    {
        // Drop the previous element before storing the new one
        withContext(Dispatchers.IO)
        {
            lastPlayedPreference.edit {
                // This clear runs in the same transaction as the write below, so observers of
                // lastPlayedPreference never see an empty store in between. It also removes keys
                // left over from a different media type and the value stored by
                // setLatestPlaybackState.
                it.clear()



                if(description is RadioPlayableMetadata)
                {

                    it[PlayerDataStore.RECENT_MEDIA_ID_KEY] = description.mediaId
                    it[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] = description.stream
                    it[PlayerDataStore.RECENT_RADIO_CHANNEL_ID_KEY] = description.channelId
                    it[PlayerDataStore.RECENT_RADIO_CHANNEL_NAME_KEY] = description.name
                    it[PlayerDataStore.RECENT_NIELSEN_CHANNEL_ID_KEY] = description.nielsenChannelId
                    it[PlayerDataStore.RECENT_NIELSEN_STATION_TYPE_KEY] = description.stationType
                    it[PlayerDataStore.RECENT_NIELSEN_STATION_ID_KEY] = description.stationId
                    it[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_KEY] = description.icon
                    it[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_SQUARE_KEY] = description.iconSquare
                    it[PlayerDataStore.RECENT_RADIO_CHANNEL_JSON_STRING_KEY] = description.jsonString
                }
                else if(description is EpisodePlayableMetadata)
                {
                    it[PlayerDataStore.RECENT_MEDIA_ID_KEY] = description.mediaId
                    it[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] = description.stream
                    it[PlayerDataStore.RECENT_EPISODE_ID_KEY] = description.episodeId
                    it[PlayerDataStore.RECENT_EPISODE_TITLE_KEY] = description.title
                    it[PlayerDataStore.RECENT_EPISODE_DESCRIPTION_ID_KEY] = description.description
                    it[PlayerDataStore.RECENT_EPISODE_DATE_KEY] = description.publishedDate

                    it[PlayerDataStore.RECENT_EPISODE_DURATION_KEY] = description.duration
                    // Written only when present. Because of the clear above, a missing key reads
                    // back as a null inHouseId.
                    description.inHouseId?.let { it1 ->
                        it[PlayerDataStore.RECENT_EPISODE_INHOUSE_ID_KEY] = it1
                    }
                    it[PlayerDataStore.RECENT_EPISODE_ENRICHEDMETADATA_KEY] = description.enrichedAdMetadata
                    it[PlayerDataStore.RECENT_EPISODE_PODCAST_ID_KEY] = description.podcastId
                    it[PlayerDataStore.RECENT_EPISODE_PODCAST_IMAGE_KEY] = description.image
                    it[PlayerDataStore.RECENT_EPISODE_PODCAST_TITLE_KEY] = description.podcastTitle
                }
                else if(description is ClipPlayableMetadata)
                {
                    it[PlayerDataStore.RECENT_MEDIA_ID_KEY] = description.mediaId
                    it[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] = description.stream
                    it[PlayerDataStore.RECENT_NEWS_TITLE_KEY] = description.title
                    it[PlayerDataStore.RECENT_NEWS_SUBTITLE_KEY] = description.subtitle
                    it[PlayerDataStore.RECENT_NEWS_DATE_KEY] = description.date
                    it[PlayerDataStore.RECENT_NEWS_IMAGE_KEY] = description.image
                    it[PlayerDataStore.RECENT_NEWS_DURATION_KEY] = description.duration

                }

            }
        }
    }

    /**
     * The launch returns at once and the write finishes later on a new scope, so
     * loadLastPlayedRadioChannel called right after may still return the previous id.
     */
    override fun saveLastPlayedRadioChannel(channelId : Int)
    {

        // The last played channel id is kept under this key
        CoroutineScope(Dispatchers.IO).launch{
            devPreference.edit {
                it[AppDataStore.WELCOME_BANNER_DONE_KEY] = channelId
            }
        }

    }

    /**
     * Returns null when no media id is stored, for example before anything was saved. Otherwise
     * getLastPlayedElementFromMediaID decodes the element, reading the store again.
     */
    override suspend fun loadRecentPlayedElement() : PlayableMetadata? {
        val res = lastPlayedPreference.data.firstOrNull()
        val media_id = res?.get(PlayerDataStore.RECENT_MEDIA_ID_KEY) ?: return null
        val r =  getLastPlayedElementFromMediaID(media_id)

        return r


    }

    /**
     * Blocks the calling thread until the first snapshot is read. -1 stands for no saved channel,
     * which latestMediaAsMediaItem turns into "radio--1".
     */
    override fun loadLastPlayedRadioChannel() : Int {
        val res = runBlocking{
            devPreference.data.firstOrNull()?.get(AppDataStore.WELCOME_BANNER_DONE_KEY)
        }
        return res ?: -1
    }

    /**
     * Builds a playable item for the recent element, or for the saved radio channel when no recent
     * element is stored.
     */
    override suspend fun latestMediaAsMediaItem() : MediaItem {
        val res = lastPlayedPreference.data.first()

        // With no recent media id this falls back to "radio-<id>", for example "radio-7", and the
        // saved channel is loaded from the source. With "radio--1" no channel was saved, so the
        // metadata stays empty.
        val mediaIdRecent = res[PlayerDataStore.RECENT_MEDIA_ID_KEY]
            ?: ("radio-" + loadLastPlayedRadioChannel())
        // Only the fallback id is loaded from the source. A result that is not a
        // RadioPlayableMetadata becomes null through the safe cast.
        val savedRadio = if (res[PlayerDataStore.RECENT_MEDIA_ID_KEY] == null && mediaIdRecent != "radio--1")
            source.load(mediaIdRecent) as? RadioPlayableMetadata else null

        // Splitting "radio-7" gives ["radio", "7"] and "radio--1" gives ["radio", "", "1"], so
        // both take the radio branch. An unknown prefix matches no branch and leaves the metadata
        // builder empty.
        val mediaIdParts = mediaIdRecent.split("-")

        val metadata = MediaMetadata.Builder()


        when (mediaIdParts.getOrNull(0)) {
            "radio" -> {

                metadata.apply {
                    setTitle(
                        savedRadio?.name ?: res[PlayerDataStore.RECENT_RADIO_CHANNEL_NAME_KEY] ?: ""
                    )
                    setArtworkUri(
                        Uri.parse(
                            savedRadio?.icon ?: res[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_KEY] ?: ""
                        )
                    )
                    setIsPlayable(true)
                    setIsBrowsable(false)
                    setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                }
            }
            "clip" -> {
                metadata.apply {
                    setTitle(
                        res[PlayerDataStore.RECENT_NEWS_TITLE_KEY] ?: ""
                    )
                    setSubtitle(res[PlayerDataStore.RECENT_NEWS_SUBTITLE_KEY])
                    setArtworkUri(
                        Uri.parse(
                            res[PlayerDataStore.RECENT_NEWS_IMAGE_KEY] ?: ""
                        )
                    )
                    setIsPlayable(true)
                    setIsBrowsable(false)
                    setMediaType(MediaMetadata.MEDIA_TYPE_NEWS)
                }
            }
            "episode" -> {
                metadata.apply {
                    setTitle(
                        res[PlayerDataStore.RECENT_EPISODE_TITLE_KEY]
                            ?: ""
                    )
                    setSubtitle(res[PlayerDataStore.RECENT_EPISODE_PODCAST_TITLE_KEY])
                    setArtworkUri(
                        Uri.parse(
                            res[PlayerDataStore.RECENT_EPISODE_PODCAST_IMAGE_KEY] ?: ""
                        )
                    )
                    setIsPlayable(true)
                    setIsBrowsable(false)
                    setMediaType(MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE)
                }
            }
        }
        // In the fallback case the stream comes from the loaded channel, otherwise from the stored
        // key. It stays null when neither exists, and every media type is tagged AUDIO_MPEG.
        val item =
            MediaItem.Builder()
                .setMediaId(mediaIdRecent)
                .setUri(savedRadio?.stream ?: res[PlayerDataStore.RECENT_MEDIA_STREAM_KEY])
                .setMediaMetadata(metadata.build())
                .setMimeType(MimeTypes.AUDIO_MPEG)
                .build()

        return item
    }


    /**
     * Cold flow that emits the channel id for each devPreference snapshot holding it and skips
     * snapshots without it. Writes to other devPreference keys produce new snapshots, so the same
     * id can be emitted again.
     */
    override suspend fun getLatestRadioChannelPlayedFlow() : Flow<Int>
    {
        return flow {
             devPreference.data.collect(){
                 val res = it[AppDataStore.WELCOME_BANNER_DONE_KEY] ?: return@collect
                 emit(res)
            }
        }
    }



    /**
     * Hot state on its own IO scope that starts at null, is started by the first collector and
     * keeps running afterwards. Snapshots without a media id are skipped, so the last decoded
     * element stays the value. A playback state write also yields a new snapshot and therefore a
     * fresh decode.
     */
    override val latestLastPlayedFlow : Flow<PlayableMetadata?> =
        flow{
            lastPlayedPreference.data.collect{
                val res = it[PlayerDataStore.RECENT_MEDIA_ID_KEY] ?: return@collect
                emit(getLastPlayedElementFromMediaID(res))
            }

        }.stateIn(
            CoroutineScope(Dispatchers.IO),
            SharingStarted.Lazily,
            null
        )

    /**
     * combine emits only after both flows have a value. latestLastPlayedFlow starts with null, but
     * the radio flow stays silent until a channel id is saved, so until then this flow emits
     * nothing. With latest null and channel 7 saved, the result is source.load("radio-7").
     */
    override suspend fun getLatestLastPlayedOrCurrentRadio() : Flow<PlayableMetadata?> {
        return combine(getLatestRadioChannelPlayedFlow(), latestLastPlayedFlow) { radio, latest  ->
            if (latest != null) {
                latest
            } else {
                source.load("radio-$radio")
            }
        }
    }

    /**
     * Decodes from a fresh snapshot rather than the one that produced mediaId. Missing keys fall
     * back to "" for text, -1 for ids and the clip duration, 0 for the episode duration, false for
     * enriched metadata and null for inHouseId.
     */
    private suspend fun getLastPlayedElementFromMediaID(mediaId: String): PlayableMetadata? {

        val res = lastPlayedPreference.data.firstOrNull()

        // split always returns at least one element, so mediaIdParts[0] exists even for an id
        // without "-". For "episode-12" it is "episode".
        val mediaIdParts = mediaId.split("-")



        val isRadio = mediaIdParts[0] == "radio"
        val isEpisode = mediaIdParts[0] == "episode"
        val isClip = mediaIdParts[0] == "clip"

        if (isRadio) {

            val stream = res?.get(PlayerDataStore.RECENT_MEDIA_STREAM_KEY )?:""
            val channelId = res?.get(PlayerDataStore.RECENT_RADIO_CHANNEL_ID_KEY)?:-1
            val name = res?.get(PlayerDataStore.RECENT_RADIO_CHANNEL_NAME_KEY)?:""
            val nielsenChannelId = res?.get(PlayerDataStore.RECENT_NIELSEN_CHANNEL_ID_KEY)?:""
            val nielsenStationType = res?.get(PlayerDataStore.RECENT_NIELSEN_STATION_TYPE_KEY)?:""
            val nielsenStationId = res?.get(PlayerDataStore.RECENT_NIELSEN_STATION_ID_KEY)?:""
            val icon = res?.get(PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_KEY)?:""
            val iconSquare = res?.get(PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_SQUARE_KEY)?:""
            val jsonString = res?.get(PlayerDataStore.RECENT_RADIO_CHANNEL_JSON_STRING_KEY)?:""


            return RadioPlayableMetadata(
                mediaId, stream, channelId, name, nielsenChannelId, nielsenStationId, nielsenStationType, icon, iconSquare, jsonString
            )
        } else if (isClip) {
            val stream = res?.get(PlayerDataStore.RECENT_MEDIA_STREAM_KEY )?:""
            val title = res?.get(PlayerDataStore.RECENT_NEWS_TITLE_KEY)?:""
            val subtitle = res?.get(PlayerDataStore.RECENT_NEWS_SUBTITLE_KEY)?:""
            val date = res?.get(PlayerDataStore.RECENT_NEWS_DATE_KEY)?:""
            val duration = res?.get(PlayerDataStore.RECENT_NEWS_DURATION_KEY)?:-1
            val image = res?.get(PlayerDataStore.RECENT_NEWS_IMAGE_KEY)?:""


            return ClipPlayableMetadata(
                mediaId, stream = stream, title = title, subtitle = subtitle, date = date, duration = duration, imageUrl = image
            )
        } else if (isEpisode) {
            val stream = res?.get(PlayerDataStore.RECENT_MEDIA_STREAM_KEY )?:""
            val episodeId = res?.get(PlayerDataStore.RECENT_EPISODE_ID_KEY)?:-1
            val title = res?.get(PlayerDataStore.RECENT_EPISODE_TITLE_KEY)?:""
            val description = res?.get(PlayerDataStore.RECENT_EPISODE_DESCRIPTION_ID_KEY)?:""
            val publishedDate = res?.get(PlayerDataStore.RECENT_EPISODE_DATE_KEY)?:""
            val publishedDateFriendly = res?.get(PlayerDataStore.RECENT_EPISODE_DATE_FRIENDLY_KEY)?:""
            val duration = res?.get(PlayerDataStore.RECENT_EPISODE_DURATION_KEY)?:0
            val podcastId = res?.get(PlayerDataStore.RECENT_EPISODE_PODCAST_ID_KEY)?:-1
            val inHouseId= res?.get(PlayerDataStore.RECENT_EPISODE_INHOUSE_ID_KEY)
            val enrichedMetadata = res?.get(PlayerDataStore.RECENT_EPISODE_ENRICHEDMETADATA_KEY)?:false
            val podCastName = res?.get(PlayerDataStore.RECENT_EPISODE_PODCAST_TITLE_KEY)?:""
            val podCastImage = res?.get(PlayerDataStore.RECENT_EPISODE_PODCAST_IMAGE_KEY)?:""

            return EpisodePlayableMetadata(
                mediaId, stream, episodeId, title, publishedDate, publishedDateFriendly, duration, podcastId, podCastName,
                enrichedMetadata, description, inHouseId, podCastImage
                )
        }
        // Reached when the first part is none of the three prefixes.
        return null
    }


    /**
     * Exposes every raw snapshot of the recent store, including the playback state, for callers
     * that read the keys themselves.
     */
    fun getLastPlayedElementLivedataOnMediaId(): Flow<Preferences> {

        return lastPlayedPreference.data
    }





    /**
     * Suspends until the URL is stored in devPreference.
     */
    override suspend fun saveCurrentBuiltStreamUrl(currentUrl: String) {
        devPreference.edit {
            it[AppDataStore.CURRENT_STREAM_URL] = currentUrl
        }
    }


    suspend fun saveCurrentMediaIdForGui(currentMediaId: String) {
        devPreference.edit {
            it[AppDataStore.CURRENT_MEDIA_ID_FOR_GUI] = currentMediaId
        }
    }


    /**
     * Emits null until a GUI media id is saved. It emits again on every devPreference change, not
     * only changes to this key.
     */
    suspend fun getCurrentMediaIdForGui() : Flow<String?> {
        return devPreference.data.map {
            it[AppDataStore.CURRENT_MEDIA_ID_FOR_GUI]
        }
    }

    override suspend fun saveFcmToken(token: String) {
        devPreference.edit {
            it[AppDataStore.LATEST_FCM_TOKEN_SIGNED_OUT] = token
        }
    }


    /**
     * Although declared suspend, it returns before the write finishes. Because the value lives in
     * the recent store, each write also makes latestLastPlayedFlow decode the element again.
     */
    suspend fun setLatestPlaybackState(playbackState: Int) {


        CoroutineScope(Dispatchers.IO).launch{
            lastPlayedPreference.edit{
                it[AppDataStore.RECENT_PLAYBACK_STATE] = playbackState
            }
        }

    }

    /**
     * runBlocking blocks the current thread until the first snapshot is read. Without a stored
     * state it returns -1, so the nullable result is never null.
     */
    @Throws(InterruptedException::class)
    suspend fun getLatestPlaybackState() : Int? {
        val res = runBlocking {
            lastPlayedPreference.data.firstOrNull()?.get(AppDataStore.RECENT_PLAYBACK_STATE)
        }
        return res ?: -1
    }
}
