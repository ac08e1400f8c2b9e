/*
 * Extension helpers for settings and media metadata. They pick a stream quality from stored sound
 * settings according to whether the network is metered. They rebuild the last played item from
 * saved preference keys, choosing the model by the media ID's prefix. They also fill a Media3
 * MediaItem builder with metadata and an extras bundle taken from a network Item.
 */
package com.veldalio.radio.core.common

import android.net.Uri
import android.os.Bundle
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.network.model.Audio
import com.veldalio.radio.core.network.model.Item
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.persistent.PlayerDataStore
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking

fun DataStore<Preferences>.findStreamFromSettings(isMetered: Boolean): StreamType {
    // runBlocking blocks the calling thread until the first preference snapshot arrives, because
    // this function is not suspending. If the flow ends without emitting, preferences is null and
    // the default below applies.
    val preferences = runBlocking {
        data.firstOrNull()
    }
    // A metered connection reads the mobile quality setting and any other connection reads the
    // Wi-Fi one. An absent value falls back to "medium_mp3".
    val settingMedia = if (isMetered) {
        preferences?.get(AppDataStore.SOUND_QUALITY_MOBILE) ?: "medium_mp3"
    } else {
        preferences?.get(AppDataStore.SOUND_QUALITY_WIFI) ?: "medium_mp3"
    }
    // Any stored string not listed here also maps to MEDIUM_MP3. For example, "high_aac" gives
    // HIGH_ACC and "ultra" gives MEDIUM_MP3.
    return when (settingMedia) {
        "low_aac" -> StreamType.LOW_AAC
        "medium_aac" -> StreamType.MEDIUM_AAC
        "medium_mp3" -> StreamType.MEDIUM_MP3
        "high_aac" -> StreamType.HIGH_ACC
        "high_mp3" -> StreamType.HIGH_MP3
        else -> StreamType.MEDIUM_MP3
    }
}

suspend fun DataStore<Preferences>.getLastPlayedElementFromMediaID(): PlayableMetadata? {
    // Returns null when the store emits nothing or when no recent media ID was saved.
    val preferenceMedia = data.firstOrNull() ?: return null
    val mediaID = preferenceMedia[PlayerDataStore.RECENT_MEDIA_ID_KEY] ?: return null
    // split always returns at least one element, so split[0] cannot fail. An ID with no hyphen is
    // treated as its own type. For example, "episode-42" gives the type "episode".
    val split = mediaID.split("-")
    val type = split[0]
    // Missing fields fall back to "", -1, 0 or false. Only inHouseId can stay null.
    val entry = when (type) {
        "radio" -> RadioPlayableMetadata(
            id = mediaID,
            stream = preferenceMedia[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] ?: "",
            channelId = preferenceMedia[PlayerDataStore.RECENT_RADIO_CHANNEL_ID_KEY] ?: -1,
            name = preferenceMedia[PlayerDataStore.RECENT_RADIO_CHANNEL_NAME_KEY] ?: "",
            nielsenChannelId = preferenceMedia[PlayerDataStore.RECENT_NIELSEN_CHANNEL_ID_KEY] ?: "",
            stationId = preferenceMedia[PlayerDataStore.RECENT_NIELSEN_STATION_ID_KEY] ?: "",
            stationType = preferenceMedia[PlayerDataStore.RECENT_NIELSEN_STATION_TYPE_KEY] ?: "",
            icon = preferenceMedia[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_KEY] ?: "",
            iconSquare = preferenceMedia[PlayerDataStore.RECENT_RADIO_CHANNEL_ICON_SQUARE_KEY] ?: "",
            jsonString = preferenceMedia[PlayerDataStore.RECENT_RADIO_CHANNEL_JSON_STRING_KEY] ?: ""
        )

        "clip" -> ClipPlayableMetadata(
            id = mediaID,
            stream = preferenceMedia[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] ?: "",
            title = preferenceMedia[PlayerDataStore.RECENT_NEWS_TITLE_KEY] ?: "",
            subtitle = preferenceMedia[PlayerDataStore.RECENT_NEWS_SUBTITLE_KEY] ?: "",
            date = preferenceMedia[PlayerDataStore.RECENT_NEWS_DATE_KEY] ?: "",
            duration = preferenceMedia[PlayerDataStore.RECENT_NEWS_DURATION_KEY] ?: -1,
            imageUrl = preferenceMedia[PlayerDataStore.RECENT_NEWS_IMAGE_KEY] ?: ""
        )

        "episode" -> EpisodePlayableMetadata(
            id = mediaID,
            stream = preferenceMedia[PlayerDataStore.RECENT_MEDIA_STREAM_KEY] ?: "",
            episodeId = preferenceMedia[PlayerDataStore.RECENT_EPISODE_ID_KEY] ?: -1,
            title = preferenceMedia[PlayerDataStore.RECENT_EPISODE_TITLE_KEY] ?: "",
            publishedDate = preferenceMedia[PlayerDataStore.RECENT_EPISODE_DATE_KEY] ?: "",
            publishedFriendly = preferenceMedia[PlayerDataStore.RECENT_EPISODE_DATE_FRIENDLY_KEY] ?: "",
            duration = preferenceMedia[PlayerDataStore.RECENT_EPISODE_DURATION_KEY] ?: 0,
            podcastId = preferenceMedia[PlayerDataStore.RECENT_EPISODE_PODCAST_ID_KEY] ?: -1,
            podcastTitle = preferenceMedia[PlayerDataStore.RECENT_EPISODE_PODCAST_TITLE_KEY] ?: "",
            enrichedAdMetadata = preferenceMedia[PlayerDataStore.RECENT_EPISODE_ENRICHEDMETADATA_KEY] ?: false,
            description = preferenceMedia[PlayerDataStore.RECENT_EPISODE_DESCRIPTION_ID_KEY] ?: "",
            inHouseId = preferenceMedia[PlayerDataStore.RECENT_EPISODE_INHOUSE_ID_KEY],
            image = preferenceMedia[PlayerDataStore.RECENT_EPISODE_PODCAST_IMAGE_KEY] ?: ""
        )

        else -> null
    }
    // null when the ID prefix is not "radio", "clip" or "episode".
    return entry
}

/**
 * Writes the metadata into this builder and returns the same builder, so calls can be chained.
 */
fun MediaItem.Builder.addFromItemToBundle(
    item: Item,
    type: String
): MediaItem.Builder {
    val metadata = MediaMetadata.Builder()
        .setTitle(item.title)
        .setSubtitle(item.subtitle)
        .setArtworkUri(item.imageUrl?.let { Uri.parse(it) })
        .setIsPlayable(true)
        .setIsBrowsable(false)
        .setExtras(Bundle().apply {
            // Extras are stored under these literal string keys, so code reading them back needs
            // the exact same strings.
            putString("com.veldalio.radio.app.services.source.Dato", item.publishDate)
            putString("com.veldalio.radio.app.services.source.TYPE", type)

            // Only the first audio entry is used. With no audio list, or an empty one, neither the
            // duration nor the stream extra is written.
            val audio: Audio? = item.audio?.firstOrNull()
            audio?.run {
                // A missing duration is stored as 0 rather than left out.
                putInt("com.veldalio.radio.app.services.source.Duration", this.duration ?: 0)
                putString("com.veldalio.radio.app.services.source.Stream", this.url)
            }
        })
    // Only the "news" and "clip" types get MEDIA_TYPE_NEWS. Other types leave the media type
    // unset.
    if (type == "news" || type == "clip") {
        metadata.setMediaType(MediaMetadata.MEDIA_TYPE_NEWS)
    }
    // The metadata is built once all extras and the media type are set, so later changes to the
    // builder are not included.
    setMediaMetadata(metadata.build())
    return this
}
