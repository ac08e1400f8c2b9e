/*
 * Turns a media id of the form type-id into playable metadata for the player. The prefix picks the
 * path. Episodes come from the local download store when present, and otherwise from the API
 * together with their podcast. Radio channels are looked up among the stored channels and given a
 * stream URL chosen by the stream setting and whether the network is metered. News and clips are
 * rebuilt from the extras of the passed MediaItem. Unknown or malformed ids yield null.
 */
package com.veldalio.radio.core.common

import android.app.Application
import android.widget.Toast
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.MediaItem
import com.google.gson.Gson
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioStreamType
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.api.NetworkStateRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.PlayableSource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PlayableSourceLoader(
    val context: Application,
    private val apiRepository: ApiRepository,
    private val appRepository: AppRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val prefs: DataStore<Preferences>
) : PlayableSource {

    /**
     * Keys for MediaItem extras, plus the type tags. Each TYPE_ value is also the prefix before
     * the first dash of a media id, as in radio-12, and TYPE_NEWS and TYPE_CLIP share one branch
     * in validate.
     */
    companion object {
        const val METACONTENT_ID = "com.veldalio.radio.app.services.source.METACONTENT_ID"
        const val MUSIC_ID = "com.veldalio.radio.app.services.source.MUSIC_ID"
        const val TITLE = "com.veldalio.radio.app.services.source.Title"
        const val SUBTITLE = "com.veldalio.radio.app.services.source.Subtitle"
        const val DATE = "com.veldalio.radio.app.services.source.Dato"
        const val IMAGE = "com.veldalio.radio.app.services.source.Image"
        const val STREAM = "com.veldalio.radio.app.services.source.Stream"
        const val DURATION = "com.veldalio.radio.app.services.source.Duration"
        const val JSON_STRING = "com.veldalio.radio.app.services.source.JSON_STRING"

        const val TYPE = "com.veldalio.radio.app.services.source.TYPE"
        const val TYPE_CLIP = "clip"
        const val TYPE_EPISODE = "episode"
        const val TYPE_RADIO = "radio"
        const val TYPE_NEWS = "news"
    }

    override suspend fun load(mediaId: String, mediaItem: MediaItem?): PlayableMetadata? {
        return validate(mediaId = mediaId, mediaItem = mediaItem)
    }

    override suspend fun load(mediaIds: List<String>) {
        return
    }

    /**
     * Splits on every dash and uses only the first two parts. For episode-4711 the type is episode
     * and the id is 4711. A dash-free id such as radio gives a single part, so the result is null.
     */
    private suspend fun validate(mediaId: String, mediaItem: MediaItem? = null): PlayableMetadata? {
        val split = mediaId.split("-")
        if (split.count() <= 1) {
            return null
        }
        val type = split[0]
        val id = split[1]
        return when (type) {
            TYPE_EPISODE -> {
                // Downloaded episodes are served from the local store without a network call. If
                // the check passes but no row comes back, control falls through to the API.
                if (appRepository.checkIfEpisodeDownloaded(id = id.toInt())) {
                    val episode = appRepository.getEpisode(id = id.toInt())
                    if (episode != null) {
                        return transformEpisodeToMetadata(mediaId, episode)
                    }
                }
                // Not available locally: fetch the episode and its podcast from the API
                when (val result = apiRepository.getEpisodesFromIds(ids = id)) {
                    is ResultWrapper.Success -> {
                        val episodes = result.value
                        if (episodes.isEmpty()) {
                            // An empty result shows a short error toast on the main thread and
                            // returns null. The launched job is discarded by let.
                            return MainScope().launch {
                                Toast.makeText(
                                    context,
                                    "Noe gikk galt, prøv igjen senere",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }.let { null }
                        }
                        val episode = episodes.first()
                        when (val response =
                            apiRepository.getPodcastFromId(id = episode.podcastId.toString())) {
                            is ResultWrapper.Success -> {
                                // The podcast's flag is copied onto the episode, or false when
                                // absent, so transformEpisodeToMetadata picks it up. A failed
                                // podcast call returns null even though the episode itself was
                                // found.
                                episode.enrichedAdMetadata =
                                    response.value.enrichedAdMetadata ?: false
                                transformEpisodeToMetadata(
                                    mediaId,
                                    episode,
                                    response.value
                                )
                            }
                            else -> return null
                        }
                    }
                    else -> return null
                }
            }
            TYPE_RADIO -> {
                // Scans the stored channels for one whose id equals the numeric id. A non-numeric
                // id makes toIntOrNull return null, so no channel matches and the branch ends at
                // null.
                val channels = appRepository.getChannelsOnce()
                for (channel in channels) {
                    // The stream preference is looked up with the current metered state of the
                    // connection.
                    val stream = prefs.findStreamFromSettings(
                        networkStateRepository.isMetered()
                    )
                    if (channel.id != null && channel.id == id.toIntOrNull()) {
                        var streamV = ""
                        var imageV = ""
                        var imageTemplateV = ""

                        val titleV = channel.name ?: ""
                        val nielsenAppIdV = channel.nielsenProperties?.channelId ?: ""
                        val nielsenStationIdV = channel.nielsenProperties?.stationId ?: ""
                        val nielsenStationTypeV =
                            channel.nielsenProperties?.stationType?.toString() ?: ""

                        // Only HIGH_MP3 selects the high stream. Every other StreamType value,
                        // including the AAC ones, gets the medium URL.
                        streamV = if (stream == StreamType.HIGH_MP3) channel.getStreamUrl(
                            RadioStreamType.HIGH
                        ) else channel.getStreamUrl(RadioStreamType.MEDIUM)
                        imageV = channel.getImageUrl(RadioChannelImageType.LOGO_SECONDARY)
                        imageTemplateV =
                            channel.getImageUrl(RadioChannelImageType.LOGO_SECONDARY_SQUARE)

                        var json = ""
                        // If Gson throws, jsonString stays empty and the metadata is still
                        // returned.
                        try {
                            json = Gson().toJson(channel)
                        } catch (e: Exception) {
                        }

                        // channel.id cannot be null here because the match above required a
                        // non-null id.
                        return RadioPlayableMetadata(
                            id = mediaId,
                            stream = streamV,
                            channelId = channel.id!!,
                            name = titleV,
                            nielsenChannelId = nielsenAppIdV,
                            stationId = nielsenStationIdV,
                            stationType = nielsenStationTypeV,
                            icon = imageV,
                            iconSquare = imageTemplateV,
                            jsonString = json,
                        )
                    }
                }
                return null
            }
            TYPE_NEWS, TYPE_CLIP -> {
                // For news and clips the prefix alone is not enough. The MediaItem must be present
                // and its extras must carry TYPE equal to news or clip, otherwise the result is
                // null.
                val metadata = mediaItem?.mediaMetadata?.extras
                    val typeGot = metadata?.getString(TYPE)
                if (mediaItem != null && (typeGot == TYPE_NEWS || typeGot == TYPE_CLIP)) {
                    val uri = mediaItem.localConfiguration?.uri.toString()
                    val title = mediaItem.mediaMetadata.title.toString()
                    val description =
                        mediaItem.mediaMetadata.subtitle.toString()
                    // Missing extras give a duration of 0 and an empty date.
                    val duration = metadata?.getInt(DURATION) ?: 0
                    val date = metadata?.getString(DATE) ?: ""
                    val imageUrl = mediaItem.mediaMetadata.artworkUri.toString()
                    return ClipPlayableMetadata(
                        id = mediaId,
                        stream = uri,
                        title = title,
                        subtitle = description,
                        date = date,
                        duration = duration,
                        imageUrl = imageUrl,
                    )
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }
}

/**
 * Builds episode metadata, replacing absent episode fields with empty strings, zero or false. The
 * image prefers the episode's URL, then the podcast's, then an empty string.
 */
private fun transformEpisodeToMetadata(
    mediaContentId: String,
    episode: Episode,
    podcast: Podcast? = null
): EpisodePlayableMetadata {
    // When a podcast with a set channelId is given, that value converted with toInt becomes
    // inHouseId. Otherwise, as on the local-download path where no podcast is passed, the
    // episode's own inHouseId is used.
    val channelId = podcast?.channelId?.let {
        podcast.channelId.toInt()
    } ?: kotlin.run {
        episode.inHouseId
    }
    return EpisodePlayableMetadata(
        id = mediaContentId,
        stream = episode.url ?: "",
        episodeId = episode.id ?: 0,
        title = episode.title ?: "",
        publishedDate = episode.publishedDate ?: "",
        publishedFriendly = episode.publishedDateFriendly ?: "",
        duration = episode.duration ?: 0,
        podcastId = episode.podcastId ?: 0,
        podcastTitle = episode.podcastTitle ?: "",
        enrichedAdMetadata = episode.enrichedAdMetadata ?: false,
        description = episode.description ?: "",
        inHouseId = channelId,
        image = episode.imageUrl ?: podcast?.imageUrl ?: ""
    )
}
