/*
 * Renders one row of a paged list of played episodes. invoke reads the episode at the given index
 * and passes it to EpisodeSectionLazyListItem, together with the playback values fixed at
 * construction. Progress and completion are looked up by episode id in maps held in Compose State,
 * and the download flag comes from a repository LiveData observed as state. A podcast tap loads
 * that podcast by id through MainAppViewModel, then navigates to its episodes route.
 */
package com.veldalio.radio.app.ui.podcast.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.media3.common.MediaItem
import androidx.paging.compose.LazyPagingItems
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.podcast.component.EpisodeSectionLazyListItem
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.player.model.EpisodePlayed

class NewEpisodeItem(
    private val newEpisodes: LazyPagingItems<EpisodePlayed>,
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
    companion object {
        /**
         * Shared by every instance. onNavigate runs only inside the callback given to
         * loadPodcastById, so the route is built from the value that callback receives.
         */
        private val loadPodcastAndNavigate = { mainAppViewModel: MainAppViewModel, onNavigate: (String) -> Unit, podcastId: Int ->
            mainAppViewModel.loadPodcastById(podcastId.toString()) {
                onNavigate(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(it))
            }
        }
    }

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing LazyPagingItems can trigger a page load and gives null for a placeholder, in
        // which case nothing is drawn for this slot.
        newEpisodes[index]?.let { episodePlayed ->
            val isDownloaded = remember {
                episodePlayed.episode.id?.let { mainAppViewModel.appRepository.getIfEpisodeIsDownloaded(it) }
            }?.observeAsState()?.value

            EpisodeSectionLazyListItem(
                episode = episodePlayed.episode,
                metadata = lastPlayedElement,
                item = nowPlaying,
                themeColor = themeColor,
                playingState = playingState,
                musicServiceConnection = viewModel.musicServiceConnection,
                progress = progress.value?.toList()
                    ?.firstOrNull { episodePlayed.episode.id != null && it.first == episodePlayed.episode.id }?.second
                    ?: PodcastProgress(),
                isCompleted = completed.value?.containsKey(episodePlayed.episode.id) ?: false,
                currentPosition = currentPosition,
                place = ImageContainerMorePlace.BothPlace,
                isDownloaded = isDownloaded,
                onNavigate = onNavigate,
                onPodcastClick = { podcastId ->
                    loadPodcastAndNavigate(
                        mainAppViewModel,
                        onNavigate,
                        podcastId
                    )
                }
            )
        }
    }
}
