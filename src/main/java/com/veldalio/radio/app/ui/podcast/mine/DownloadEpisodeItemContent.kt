/*
 * Renders one row of the downloaded-episodes list. Given a lazy-list index, it reads the paged
 * episode at that index, watches that episode's download state through the app repository, and
 * passes everything to EpisodeSectionLazyListItem. The constructor holds the values every row
 * shares, such as the progress and completion maps, playback state and the now-playing item, so
 * each call needs only an index. Tapping the episode navigates to its episode screen. Tapping the
 * podcast loads it through MainAppViewModel and navigates once loading calls back.
 */
package com.veldalio.radio.app.ui.podcast.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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

import timber.log.Timber

/**
 * The class is built once with the shared values and then invoked for each row. Because progress
 * and completed are Compose State, reading their value inside invoke makes a row recompose
 * whenever either map changes.
 */
class DownloadEpisodeItemContent(
    private val downloadedEpisodes: LazyPagingItems<Episode>,
    private val viewModel: MinePodcastViewModel,
    private val progress: State<Map<Int, PodcastProgress>?>,
    private val completed: State<Map<Int, PodcastProgress>?>,
    private val lastPlayedElement: PlayableMetadata,
    private val nowPlaying: MediaItem,
    private val color: Long,
    private val playingState: PlaybackState,
    private val currentPosition: PlaybackState,
    private val onNavigate: (String) -> Unit,
    private val mainAppViewModel: MainAppViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null item is a paging placeholder, and the row is then an empty Column. An episode
            // without an id gets no download state, so activateProgressBar is null. The download
            // query is remembered by episode id, so it is rebuilt only when the id changes and
            // reused across other recompositions.
            downloadedEpisodes[index]?.let { episode ->

                val downloadedEpisode =
                    remember(episode.id) { episode.id?.let { mainAppViewModel.appRepository.getIfEpisodeIsDownloaded(it) } }?.observeAsState()

                Timber.i("DownloadedEpisodeContainer:$episode")

                // Progress is found by turning the map into pairs and taking the first pair whose
                // key equals episode.id. For example, a map of {7 to p} with id 7 gives p, while
                // id 9 or a null map gives a fresh PodcastProgress(). completed is true only when
                // the map exists and holds the id. This row passes addbuttons = true.
                EpisodeSectionLazyListItem(
                    episode = episode,
                    lastPlayedElement = lastPlayedElement,
                    nowPlaying = nowPlaying,
                    color = color,
                    playingState = playingState,
                    mediaConnection = viewModel.musicServiceConnection,
                    addbuttons = true,
                    progress = progress.value?.toList()
                        ?.firstOrNull { it.first == episode.id }?.second
                        ?: PodcastProgress(),
                    completed = completed.value?.containsKey(episode.id) ?: false,
                    currentPosition = currentPosition,
                    imagePosition = ImageContainerMorePlace.BothPlace,
                    activateProgressBar = downloadedEpisode?.value,
                    onEpisodeClicked = remember(onNavigate, episode) {
                        { _: String ->
                            onNavigate(
                                NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.getRouteFormatted(
                                    episode
                                )
                            )
                        }
                    },
                    onPodcastNavigate = remember(episode, mainAppViewModel, onNavigate) {
                        { _: Int ->
                            episode.podcastId?.let {
                                // If the episode has no podcastId, the tap does nothing. Otherwise
                                // the id is passed as a string, and navigation waits until
                                // loadPodcastById runs its callback.
                                mainAppViewModel.loadPodcastById(it.toString()) {
                                    // Here it is the callback's argument, not the outer podcast
                                    // id, so the route is built from whatever loadPodcastById
                                    // hands back.
                                    onNavigate(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(it))
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
