/*
 * Renders one row of the finished-episodes list in the same way as the downloaded list, with three
 * differences. The row is not wrapped in a Column. An episode tap forwards the item's string
 * straight to onNavigate as the route. A podcast tap uses the Int that the list item supplies
 * rather than the episode's own podcastId.
 */
package com.veldalio.radio.app.ui.podcast.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.media3.common.MediaItem
import androidx.paging.compose.LazyPagingItems

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.podcast.component.EpisodeSectionLazyListItem
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

class FinishListeningItemContent(
    private val finishedEpisodes: LazyPagingItems<Episode>,
    private val viewModel: MinePodcastViewModel,
    private val progress: State<Map<Int, PodcastProgress>?>,
    private val completed: State<Map<Int, PodcastProgress>?>,
    private val lastPlayedElement: PlayableMetadata,
    private val nowPlaying: MediaItem,
    private val themeColor: Long,
    private val playingState: PlaybackState,
    private val currentPosition: PlaybackState,
    private val onNavigate: (String) -> Unit,
    private val mainAppViewModel: MainAppViewModel
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A null paging placeholder renders nothing. The download query is remembered per episode
        // id, and an episode without an id leaves activateProgressBar null.
        finishedEpisodes[index]?.let { episode ->
            val downloadedEpisode =
                remember(episode.id) { episode.id?.let { mainAppViewModel.appRepository.getIfEpisodeIsDownloaded(it) } }?.observeAsState()
            // The progress and completed lookups match the downloaded row: the first map entry
            // keyed by the episode id is used, with a fresh PodcastProgress() when none is found.
            // addbuttons is left at its default here.
            EpisodeSectionLazyListItem(
                episode = episode,
                lastPlayedElement = lastPlayedElement,
                nowPlaying = nowPlaying,
                color = themeColor,
                playingState = playingState,
                mediaConnection = viewModel.musicServiceConnection,
                progress = progress.value?.toList()
                    ?.firstOrNull { it.first == episode.id }?.second
                    ?: PodcastProgress(),
                completed = completed.value?.containsKey(episode.id) ?: false,
                currentPosition = currentPosition,
                imagePosition = ImageContainerMorePlace.BothPlace,
                activateProgressBar = downloadedEpisode?.value,
                onEpisodeClicked = onNavigate,
                onPodcastNavigate = remember(mainAppViewModel, onNavigate) {
                    { it: Int ->
                        mainAppViewModel.loadPodcastById(it.toString()) {
                            // Navigation happens only after loadPodcastById calls back, and the
                            // route uses the callback's argument, which shadows the tapped id.
                            onNavigate(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(it))
                        }
                    }
                }
            )
        }
    }
}
