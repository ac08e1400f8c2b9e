/*
 * Handles a stop of the recently played item by rewinding and pausing the player and, for podcast
 * episodes, closing out progress tracking. It loads the stored recent element and picks a branch
 * by its metadata type. The player work then runs in a coroutine launched on a new MainScope. For
 * an episode with a running Firebase updater, the stopped-at position is cleared, a listened event
 * is logged and the updater is stopped, in that order. A clip is only rewound and paused, and
 * other types are ignored.
 */
package com.veldalio.radio.player

import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.logging.event.PodcastEpisodeElement
import com.veldalio.radio.logging.event.PodcastListenedEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 *
 * Logs the stop of a recent played item
 *
 * @property service
 */
class PlayerChangeRecentStop(private val service: NewPlayerService) {

    suspend fun run() {

        when (val recentlyPlayedElement = service.storage.loadRecentPlayedElement()) {
            /** PODCAST **/
            is EpisodePlayableMetadata -> {
                MainScope().launch {
                    // Clearing the position and logging the event happen only while the updater
                    // runs; otherwise the episode is just rewound and paused.
                    if (service.fireBaseUpdaterRunning) {
                        service.updatePodcastStoppedAt(null)
                        service.iLogger.event(
                            PodcastListenedEvent(
                                podcast = PodcastEpisodeElement(
                                    recentlyPlayedElement.podcastId,
                                    recentlyPlayedElement.podcastTitle
                                ),
                                episode = PodcastEpisodeElement(
                                    recentlyPlayedElement.episodeId,
                                    recentlyPlayedElement.title
                                )
                            )
                        )
                        service.stopFireBaseUpdater()
                    }
                    // Rewinding before pausing means the next play starts from the item's default
                    // position, not from where it stopped.
                    service.replaceableForwardingPlayer.seekToDefaultPosition()
                    service.replaceableForwardingPlayer.pause()
                }
            }
            /** CLIP **/
            is ClipPlayableMetadata -> {
                MainScope().launch {
                    service.replaceableForwardingPlayer.seekToDefaultPosition()
                    service.replaceableForwardingPlayer.pause()
                }
            }
            else -> {
                /* Type not found */
            }
        }
    }
}
