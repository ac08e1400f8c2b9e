/*
 * Renders one cell of a horizontal lazy list of episodes: the list calls the instance with each
 * index, and it reads the episode at that index. It then watches that episode's download status in
 * the repository and chooses which playback state the box should show. Progress, completion and
 * remembered callback wrappers are passed on to EpisodeBox. Every input is fixed at construction,
 * so new values need a new instance.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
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
import com.veldalio.radio.core.network.model.Podcast

class EpisodeBoxLazyRowItemContent(
    private val items: List<Episode>,
    private val appRepository: AppRepository?,
    private val boxScope: BoxWithConstraintsScope,
    private val amountOfEpisodes: Int,
    private val lastPlayedElement: PlayableMetadata?,
    private val nowPlaying: MediaItem?,
    private val state: PlaybackState,
    private val episodeProgress: Map<Int, PodcastProgress>,
    private val episodeCompleted: Map<Int, Boolean>,
    private val currentPosition: PlaybackState,
    private val onPlayback: (Episode, Podcast?) -> Unit,
    private val onNavigateToPodcast: (Podcast?) -> Unit,
    private val onNavigate: (Episode) -> Unit
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(lazyScope: LazyItemScope, index: Int) {
        val episode = items[index]
        // Keyed by episode id, the lookup runs again only when this index holds another episode. A
        // null episode id or repository leaves it null.
        val isDownloadedId = remember(episode.id) { episode.id?.let { appRepository?.getIfEpisodeIsDownloaded(it) } }
        // observeAsState turns the repository LiveData into Compose state, so the box recomposes
        // when the download flag changes; its value is null until the LiveData holds one.
        val isDownloaded = isDownloadedId?.observeAsState()
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Only the first item gets a 20 dp leading gap, which insets the start of the row
            // without adding space between later items.
            if (index == 0)
                Spacer(modifier = Modifier.width(20.dp))
            // The full playback state goes only to the episode that is both the last played
            // element and the current media item, e.g. id 5 with mediaId "episode-5". If only the
            // mediaId matches and state.state is 2, a PlaybackState carrying just that 2 is
            // passed, and every other episode gets a default PlaybackState. Missing progress falls
            // back to PodcastProgress(), and completion is true only when a matching entry maps to
            // true.
            EpisodeBox(
                modifier = Modifier
                    .width(episodeBoxCalculation(boxScope.maxWidth, amountOfEpisodes)),
                episode = episode,
                state = if ((lastPlayedElement is EpisodePlayableMetadata &&
                        episode.id == (lastPlayedElement).episodeId &&
                        nowPlaying?.mediaId == "episode-${episode.id}")
                )
                    state
                else if (nowPlaying?.mediaId == "episode-${episode.id}" &&
                    state.state == 2
                )
                    PlaybackState(state = 2)
                else
                    PlaybackState(),
                isDownloaded = isDownloaded?.value,
                episodeProgress = episodeProgress.entries.find { it.key == episode.id }?.value
                    ?: PodcastProgress(),
                episodeCompleted = episodeCompleted.entries.any { it.key == episode.id && it.value },
                currentPosition = currentPosition,
                onPlayback = remember(key1 = onPlayback, key2 = episode) {
                    // Remembered on callback and episode, so EpisodeBox gets the same wrapper
                    // across recompositions until either changes; the podcast wrapper below is
                    // keyed on its callback alone.
                    EpisodeBoxPlaybackLambda(onPlayback, episode)
                },
                onNavigateToPodcast = remember(key1 = onNavigateToPodcast) {
                    EpisodeBoxNavigateToPodcastLambda(onNavigateToPodcast)
                },
                onNavigate = remember(key1 = onNavigate, key2 = episode) {
                    EpisodeBoxNavigateLambda(onNavigate, episode)
                }
            )
        }

    }
}
