/*
 * Seeks to the user's saved progress when playback moves to a podcast episode; any other metadata
 * is ignored.
 */
package com.veldalio.radio.player

import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

suspend fun NewPlayerService.onMediaItemTransition(metadata: PlayableMetadata) {
    (metadata as? EpisodePlayableMetadata)?.episodeId?.let { id -> // Episodes resume from the saved position
        val episodeTime = firebaseRepository.getUserPodcastEpisodeTime(id)?.progress
        // The seek is posted to the main thread after the suspending lookup finishes; null
        // progress skips it.
        MainScope().launch {
            episodeTime?.let { pos ->
                replaceableForwardingPlayer.seekTo(pos.toLong())
            }
        }
    }
}
