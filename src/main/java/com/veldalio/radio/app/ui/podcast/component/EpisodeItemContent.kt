/*
 * Draws one episode entry of a horizontal lazy row and is called once per index against the shared
 * item list. It reads the episode at that index and observes its download status from the
 * repository. It then decides how much live player state the entry sees and looks up stored
 * progress and completion by episode id. All of this goes to EpisodeBox, along with remembered
 * callbacks bound to that episode.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.player.model.EpisodePlayed

internal class EpisodeItemContent(
    private val items: List<EpisodePlayed>,
    private val appRepository: AppRepository?,
    private val boxScope: BoxWithConstraintsScope,
    private val amountOfEpisodes: Int,
    private val lastPlayedElement: PlayableMetadata?,
    private val nowPlaying: MediaItem?,
    private val playbackState: PlaybackState,
    private val episodeProgress: Map<Int, PodcastProgress>,
    private val episodeCompleted: Map<Int, *>,
    private val currentPosition: PlaybackState,
    private val onPlayback: (Int?, PlaybackState) -> Unit,
    private val onNavigateToPodcast: (Int) -> Unit,
    private val onNavigate: (Episode) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        val downloadStatus =
            remember {
                // Yields null when the episode has no id or no repository was given, so EpisodeBox
                // then gets a null download status.
                item.episode.id?.let { appRepository?.getIfEpisodeIsDownloaded(it) }
            }?.observeAsState()

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Only the first entry gets a leading 20dp gap; with the trailing spacer every entry
            // adds, entries stay 20dp apart.
            if (index == 0) Spacer(modifier = Modifier.width(20.dp))
            // Every entry gets the same width, computed from the container's max width and
            // amountOfEpisodes.
            EpisodeBox(
                modifier = Modifier.width(
                    episodeBoxCalculation(
                        boxScope.maxWidth,
                        amountOfEpisodes
                    )
                ),
                item = item.episode,
                // The full live state is only passed to the episode that was last played and is currently loaded
                state = when {
                    // Example: with nowPlaying mediaId "episode-7" and the last played element
                    // being episode 7, entry 7 receives the whole playbackState.
                    lastPlayedElement is EpisodePlayableMetadata
                            && lastPlayedElement.episodeId == item.episode.id
                            && nowPlaying?.mediaId == "episode-${item.episode.id}" -> playbackState

                    // Reached when the loaded media matches but the last played element is another
                    // episode or not an episode; only state 2 is forwarded, and anything else
                    // falls back to the default PlaybackState.
                    nowPlaying?.mediaId == "episode-${item.episode.id}" &&
                            playbackState.state == 2 -> PlaybackState(2)

                    else -> PlaybackState()
                },
                downloadStatus = downloadStatus?.value,
                podcastProgress = episodeProgress.entries.find { it.key == item.episode.id }?.value
                    ?: PodcastProgress(),
                isCompleted = episodeCompleted.entries.any { it.key == item.episode.id },
                currentPosition = currentPosition,
                onPlayback = remember(onPlayback, item) { EpisodePlaybackCallback(onPlayback, item.episode) },
                onNavigateToPodcast = remember(onNavigateToPodcast) { PodcastNavigationCallback(onNavigateToPodcast) },
                onNavigate = remember(onNavigate, item) { EpisodeNavigationCallback(onNavigate, item.episode) },
            )
            Spacer(modifier = Modifier.width(20.dp))
        }
    }
}
