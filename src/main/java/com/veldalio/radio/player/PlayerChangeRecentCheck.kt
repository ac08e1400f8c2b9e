package com.veldalio.radio.player

import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Saves the podcast position when player state gets changed
 *
 * @property service
 */
class PlayerChangeRecentCheck(private val service: NewPlayerService) {

    suspend fun run() {
        // Only podcast episodes keep a resume position; clips, radio and other types are ignored.
        when (service.storage.loadRecentPlayedElement()) {
            is EpisodePlayableMetadata -> {
                // The player is read on the main thread; run() returns before the save is done.
                MainScope().launch {
                    service.mediaSession?.let {
                        // Only positions past the first 10 seconds are stored
                        if (it.player.currentPosition > 10000) {
                            service.updatePodcastStoppedAt(milliseconds = it.player.currentPosition)
                        }
                    }
                }
            }
            else -> {
                /* Not a podcast episode, nothing to store */
            }
        }
    }
}
