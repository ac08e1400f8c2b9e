/*
 * Turns a media ID of the form type-id into playback metadata, choosing the source by the type
 * prefix. Episodes come from a downloaded local copy when one exists, otherwise from the API
 * together with their podcast. Radio channels come from the locally stored channel list, with
 * stream quality chosen from settings and metered network state. Clips and news are rebuilt from
 * the extras of the MediaItem passed in. Of the two PlayableSource entry points, only the
 * single-item load produces a result. Unknown prefixes, IDs without a hyphen and unmatched lookups
 * yield null.
 */
package com.veldalio.radio.player.source

import android.app.Application

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.MediaItem

import com.google.gson.Gson
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.RadioStreamType
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.api.NetworkStateRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.player.StreamType
import com.veldalio.radio.player.findStreamFromSettings

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * context is public so that the top-level emptyEpisodesFallback can show a toast with it.
 */
class PlayableSourceLoader(
    val context: Application,
    private val apiRepository: ApiRepository,
    private val appRepository: AppRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val prefs: DataStore<Preferences>
) : PlayableSource {

    /**
     * Within this class only TYPE, DATE and DURATION are read, from the extras of a clip or news
     * MediaItem. The TYPE_ values are the mediaId prefixes that come before the first hyphen.
     */
    companion object {
        //MediaItem MediaMetadata keys
        const val TITLE = "com.veldalio.radio.app.services.source.Title"
        const val SUBTITLE = "com.veldalio.radio.app.services.source.Subtitle"
        const val IMAGE = "com.veldalio.radio.app.services.source.Image"
        const val STREAM = "com.veldalio.radio.app.services.source.Stream"
        const val METACONTENT_ID = "com.veldalio.radio.app.services.source.METACONTENT_ID"
        const val MUSIC_ID = "com.veldalio.radio.app.services.source.MUSIC_ID"
        const val JSON_STRING = "com.veldalio.radio.app.services.source.JSON_STRING"
        const val TYPE = "com.veldalio.radio.app.services.source.TYPE"
        const val DATE = "com.veldalio.radio.app.services.source.Dato"
        const val DURATION = "com.veldalio.radio.app.services.source.Duration"

        //Possible values of the stream type
        const val TYPE_RADIO = "radio"
        /**
         * TYPE_CLIP and TYPE_NEWS are also compared with the TYPE extra of the MediaItem.
         */
        const val TYPE_EPISODE = "episode"
        const val TYPE_CLIP = "clip"
        const val TYPE_NEWS = "news"
    }

    /**
     * Load the media item and return the metadata as picked up from the source
     */
    override suspend fun load(mediaId: String, mediaItem: MediaItem?): PlayableMetadata? {
        // Passes the optional MediaItem through to validate so that clip and news IDs can be
        // rebuilt from its metadata.
        return validate(mediaId = mediaId, mediaItem)
    }

    /**
     * Does nothing.
     */
    override suspend fun load(mediaIds: List<String>) {

    }


    /**
     * Splits the media ID into "type-id" and builds the matching metadata, or returns null.
     */
    private suspend fun validate(mediaId: String, mediaItem: MediaItem? = null): PlayableMetadata? {

        // Example: "episode-42" splits into ["episode", "42"]. Parts after the second are ignored,
        // so "radio-3-x" resolves to channel 3.
        val schema: List<String> = mediaId.split("-")

        // An ID with no hyphen gives a single element and falls through to the final return null.
        if (schema.size > 1) {

            when(schema[0]){
                TYPE_EPISODE -> {
                    val episodeId = schema[1].toInt()
                    // A downloaded episode is served from the local database first. If the flag is
                    // set but no local row comes back, the API path below still runs.
                    val isEpisodeDownloaded = appRepository.checkIfEpisodeDownloaded(episodeId)
                    if (isEpisodeDownloaded) {
                        val localEpisode = appRepository.getEpisode(episodeId)
                        if(localEpisode != null){
                            return transformEpisodeToMetadata(mediaId, localEpisode)
                        }
                    }
                    // The API is queried with the raw id text, and only the first returned episode
                    // is used.
                    return when (val result = apiRepository.getEpisodesFromIds(schema[1])) {
                        is ResultWrapper.Success -> {
                            val episodes = result.value
                            if(episodes.isEmpty()) {
                                // The toast is launched on MainScope, which runs on the main
                                // thread, so it can show whatever dispatcher validate is called
                                // from. validate returns null at once and does not wait for the
                                // toast.
                                MainScope().launch {
                                    emptyEpisodesFallback(this@PlayableSourceLoader)
                                }
                                return null
                            }
                            val episode = episodes.first()

                            // A failed podcast lookup returns null even though the episode itself
                            // was found.
                            when (val podcast = apiRepository.getPodcastFromId(episode.podcastId.toString())) {
                                is ResultWrapper.Success -> {
                                    val podcastValue = podcast.value
                                    // The podcast flag is copied onto the episode so that
                                    // transformEpisodeToMetadata carries it. A null flag counts as
                                    // false.
                                    episode.enrichedAdMetadata = podcastValue.enrichedAdMetadata == true
                                    transformEpisodeToMetadata(mediaId, episode, podcastValue)
                                }
                                else -> {
                                    null
                                }
                            }
                        }
                        else -> {
                            null
                        }
                    }
                }
                TYPE_RADIO -> {
                    //Try local channel
                    val channels: List<RadioChannelItem> = appRepository.getChannelsOnce()
                    // Channels are scanned in list order, and the first one whose id matches is
                    // returned.
                    channels.forEach { channel ->
                        val channelStream = findStreamFromSettings(
                            networkStateRepository.isMetered(),
                            dataStore = this.prefs
                        )
                        // The non-null check stops a non-numeric id such as "radio-abc", whose
                        // toIntOrNull is null, from matching a channel whose id is also null.
                        if (channel.id == schema[1].toIntOrNull() && channel.id != null) {
                            val radioId = channel.id!!
                            // HIGH_MP3 from settings selects the high stream. Every other stream
                            // setting falls back to medium.
                            val stream = if (channelStream == StreamType.HIGH_MP3) {
                                channel.getStreamUrl(RadioStreamType.HIGH)
                            } else channel.getStreamUrl(RadioStreamType.MEDIUM)
                            val name = channel.name ?: ""
                            val nielsenChannelName = channel.nielsenProperties?.channelId ?: ""
                            val nielsenStationId = channel.nielsenProperties?.stationId ?: ""
                            val nielsenStationType = channel.nielsenProperties?.stationType?.toString() ?: ""
                            val logo = channel.getImageUrl(RadioChannelImageType.LOGO_SECONDARY)
                            val background = channel.getImageUrl(RadioChannelImageType.LOGO_SECONDARY_SQUARE)
                            // A serialization failure leaves the JSON field empty instead of
                            // aborting the load.
                            val nielsonJson = try {
                                Gson().toJson(channel)
                            } catch (exception: Exception){
                                ""
                            }
                            return RadioPlayableMetadata(
                                    mediaId,
                                    stream,
                                    radioId,
                                    name,
                                    nielsenChannelName,
                                    nielsenStationId,
                                    nielsenStationType,
                                    logo,
                                    background,
                                    nielsonJson
                                )
                        }
                    }
                    // Reached when no stored channel matches the numeric id.
                    return null
                }
                TYPE_CLIP,
                TYPE_NEWS -> {

                    // Clip and news metadata comes only from the passed MediaItem. Without the
                    // item, or without a TYPE extra, nothing is built.
                    mediaItem?.mediaMetadata?.extras?.getString(TYPE)?.apply {
                        // The TYPE extra must itself be news or clip, so the mediaId prefix alone
                        // is not enough. When the check fails, the result of apply is discarded
                        // and control reaches the final return null.
                        if(mediaItem != null && (this == TYPE_NEWS || this == TYPE_CLIP)){
                            val extras = mediaItem.mediaMetadata.extras
                            // A missing date extra gives an empty string, and a missing duration
                            // extra reads as 0.
                            return ClipPlayableMetadata(
                                id = mediaId,
                                stream = mediaItem.localConfiguration?.uri.toString(),
                                title = mediaItem.mediaMetadata.title.toString(),
                                subtitle = mediaItem.mediaMetadata.subtitle.toString(),
                                date = extras?.getString(DATE) ?: "",
                                duration = extras?.getInt(DURATION) ?: 0,
                                imageUrl = mediaItem.mediaMetadata.artworkUri.toString()
                            )
                        }
                        else null
                    }

                }
                else -> {
                    return null
                }
            }
        }
        return null
    }

}
