/*
 * Records progress through podcast episodes each time the flow emits. It loads the most recently
 * played element from storage. If that element is an episode, it compares the player position with
 * a near-end threshold. At or past the threshold, it clears the stored stop position, logs a
 * listened event and stops the updater. Otherwise it saves the current position. Any exception is
 * swallowed, so one failed emission never ends collection.
 */
package com.veldalio.radio.player

import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.logging.event.PodcastEpisodeElement
import com.veldalio.radio.logging.event.PodcastListenedEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

import timber.log.Timber

class RecentPlayedCollector(private val service: NewPlayerService) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        try {
            val recentPlayedEpisodes = service.storage.loadRecentPlayedElement()
            // Duration is in seconds. For 300 s the threshold is min(290, 294) = 290, which is
            // 290000 ms. For 600 s it is min(590, 588) = 588, which is 588000 ms. Below 500 s the
            // 10-second margin wins, and above it the 2% margin does.
            if (recentPlayedEpisodes is EpisodePlayableMetadata) {
                // Position in milliseconds from which the episode counts as fully listened
                val stoppedAt = ((minOf(
                    recentPlayedEpisodes.duration - 10,
                    (recentPlayedEpisodes.duration * 0.98).toInt()
                )) * 1000)
                // Player reads and the service updates run on the main dispatcher, the thread
                // Media3 players are normally accessed from.
                withContext(Dispatchers.Main) {
                    if (stoppedAt <= service.replaceableForwardingPlayer.currentPosition.toInt()) {
                        service.updatePodcastStoppedAt(null)
                        service.iLogger.event(
                            PodcastListenedEvent(
                                podcast = PodcastEpisodeElement(
                                    recentPlayedEpisodes.podcastId,
                                    recentPlayedEpisodes.podcastTitle,
                                ),
                                episode = PodcastEpisodeElement(
                                    recentPlayedEpisodes.episodeId,
                                    recentPlayedEpisodes.title,
                                ),
                            )
                        )
                        service.stopFireBaseUpdater()
                    } else {
                        Timber.i("TryingtoFindSolutions: ${recentPlayedEpisodes.mediaId} === ${service.replaceableForwardingPlayer.currentMediaItem?.mediaId}")
                        // The position is stored only when the player is still on this episode, so
                        // another item's position is never saved against it.
                        if (recentPlayedEpisodes.mediaId == service.replaceableForwardingPlayer.currentMediaItem?.mediaId){
                            service.updatePodcastStoppedAt(
                                service.mediaSession!!.player.currentPosition
                            )
                        }
                    }
                }
            } else {
                // Any element that is not an episode stops the updater.
                service.stopFireBaseUpdater()
            }
        } catch (ex: Exception) {
            // Failures while tracking listening progress are ignored
        }
    }

}
