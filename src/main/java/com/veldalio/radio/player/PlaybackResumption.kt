/*
 * Builds the queue and start position returned when the media session asks to resume playback. It
 * prefers the last played element, then the last played radio channel, then channel 1 as a final
 * default. Episodes resume from the user's saved progress, and the result completes the supplied
 * future.
 */
package com.veldalio.radio.player

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import com.google.common.util.concurrent.SettableFuture
import com.veldalio.radio.core.models.classes.RadioStreamType
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.player.utils.buildStreamUrl
import com.veldalio.radio.player.utils.setRadioStreamMetadata

suspend fun NewPlayerService.onPlaybackResumption(mediaSession: MediaSession, settable: SettableFuture<MediaSession.MediaItemsWithStartPosition>) {
    val lastPlayed = storage.loadRecentPlayedElement()
    val mediaItem = if (lastPlayed == null) {
        val lastPlayedChannelId = storage.loadLastPlayedRadioChannel()

        // A stored id of -1 is treated as no channel, giving an empty list.
        if (lastPlayedChannelId != -1) {
            val mediaId = "radio-$lastPlayedChannelId"
            val mediaItem = mediaItemBuilder.buildFromMediaId(mediaId, null)

            if (mediaItem != null) listOf(mediaItem) else emptyList()

        } else {
            emptyList()
        }

    } else {
        // If buildStreamUrl returns null, a bare item from the stored media id and stream URI is
        // used, so this branch always yields one item.
        listOf(
            buildStreamUrl(
                playableMetadata = lastPlayed,
                appRepository = appRepository,
                storage = storage,
                adRepository = adRepository,
                firebaseRepository = firebaseRepository,
                oneTrustRepository = oneTrustRepository,
                prefs = prefs,
                context = applicationContext,
                authenticator = authenticator,
                isAutomotive = isAutomotive
            ) ?: MediaItem.Builder().setMediaId(lastPlayed.mediaId).setUri(lastPlayed.stream).build()
        )
    }

    // An episode with no saved progress gets C.TIME_UNSET, which Media3 treats as the default
    // position; every other case starts at 0.
    val startPos = if (lastPlayed is EpisodePlayableMetadata) {
        val episodeTime =
            firebaseRepository.getUserPodcastEpisodeTime(lastPlayed.episodeId)?.progress ?: C.TIME_UNSET

        episodeTime
    } else {
        0
    }

    // This is reached only when both earlier sources gave nothing. It tries channel id 1 through
    // the media item builder first, then through that channel's MEDIUM stream URL.
    val notWorkingItem =
        if (mediaItem.isNotEmpty()) mediaItem as List<MediaItem> else {
            val channels = appRepository.getChannelsOnce()

            val channel = channels.find { it.id == 1 }

            val mediaId = "radio-1"
            val mediaItem2 = mediaItemBuilder.buildFromMediaId(mediaId, null)

            when {
                mediaItem2 != null -> {
                    listOf(mediaItem2)
                }
                channel != null -> { // Fallback: build the item directly from the channel's stream
                    val item1 = MediaItem.Builder().setMediaId(mediaId).setUri(channel.getStreamUrl(
                        RadioStreamType.MEDIUM)).build()
                    listOf(setRadioStreamMetadata(channel, item1, isAutomotive))
                }
                else -> emptyList()
            }
        }


    // The start index is always 0 because each list holds at most one item; an empty list is
    // passed through as is.
    settable.set(MediaSession.MediaItemsWithStartPosition(notWorkingItem, 0, startPos.toLong()))
}
