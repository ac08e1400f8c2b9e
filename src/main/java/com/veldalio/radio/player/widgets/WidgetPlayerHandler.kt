/*
 * Declares the suspend callbacks that refresh widgets on metadata, playback state, last played
 * episode or radio, podcast refresh and login changes; callers need a coroutine.
 */
package com.veldalio.radio.player.widgets

import androidx.media3.common.MediaMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata

interface WidgetPlayerHandler {
    suspend fun metadataUpdate(metadata: MediaMetadata)
    suspend fun updateActionUpdate(playbackState: Int, playWhenReady: Boolean)
    suspend fun updatePodcastPlayed(lastPlayed: EpisodePlayableMetadata?)
    suspend fun updateCurrentPlayingMedia(lastPlayedRadio: Int, lastPlayedMediaId: String?)
    suspend fun refreshPodcast()
    suspend fun newLoginStatus(status: Boolean)
}
