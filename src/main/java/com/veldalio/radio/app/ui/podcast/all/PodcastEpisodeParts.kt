package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.podcast.PodcastAboutItem
import com.veldalio.radio.app.ui.podcast.component.EpisodeSectionLazyListItem
import com.veldalio.radio.app.ui.podcast.component.FilterDropdownMenu
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PodcastFilterOption
import com.veldalio.radio.core.network.model.PodcastOrder

/**
 * The podcast's about block at the top of its episode list. Null fields are shown as empty
 * strings. Without an id or a followed list, the podcast counts as not followed. The toggle asks
 * the view model for the opposite of the state it receives.
 */
@Composable
fun PodcastHeader(
    podcastName: String?,
    podcastAuthor: String?,
    podcastDescription: String?,
    podcastImage: String?,
    podcastId: Int?,
    podcastFollowed: List<String>?,
    themeColor: Color,
    viewModel: AllPodcastViewModel,
) {
    PodcastAboutItem(
        title = podcastName.orEmpty(),
        author = podcastAuthor.orEmpty(),
        description = podcastDescription.orEmpty(),
        logoUrl = podcastImage.orEmpty(),
        // Followed podcasts are stored by their id as a string
        isFollowing = if (podcastId != null && podcastFollowed != null) podcastFollowed.contains(podcastId.toString()) else false,
        null,
        themeColor = themeColor,
        onFollowToggle = { isFollowing ->
            viewModel.updateFavoritePodcastList(!isFollowing, podcastId.toString())
        }
    )
}

/**
 * Divider, then the filter menu at the start and the order menu at the end of one row.
 */
@Composable
fun PodcastFilterBar(
    podcastFilters: List<PodcastFilterOption>,
    selectedFilter: PodcastFilter,
    viewModel: AllPodcastViewModel,
    podcastOrders: List<PodcastFilterOption>,
    selectedOrder: PodcastOrder,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.height(20.dp))
        // The divider is inset 20dp on each side, unlike the full-width row below it.
        HorizontalDivider(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp))
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Only PodcastFilter values reach the view model, and any other option is ignored.
            FilterDropdownMenu(
                list = podcastFilters,
                option = selectedFilter,
                onFilterSelected = { filter ->
                    if (filter is PodcastFilter) {
                        viewModel.onFilterSelected(filter)
                    }
                }
            )
            // Only PodcastOrder values are forwarded.
            FilterDropdownMenu(
                vector = Icons.Default.SwapVert,
                list = podcastOrders,
                option = selectedOrder,
                onFilterSelected = { order ->
                    if (order is PodcastOrder) {
                        viewModel.onOrderSelected(order)
                    }
                }
            )
        }
        Spacer(modifier = Modifier.height(30.dp))
    }
}

/**
 * One episode row of the paged list. A placeholder that is not loaded yet draws nothing. A tap on
 * the row opens the episode, a tap on the podcast name loads the podcast and opens its page.
 */
@Composable
fun PodcastEpisodeItem(
    items: LazyPagingItems<Episode>,
    index: Int,
    mainAppViewModel: MainAppViewModel,
    viewModel: AllPodcastViewModel,
    episodeProgress: Map<Int, PodcastProgress>,
    episodeCompleted: Map<Int, PodcastProgress>,
    lastPlayedElement: PlayableMetadata?,
    nowPlaying: MediaItem?,
    themeColor: Color,
    playbackState: PlaybackState,
    currentPosition: PlaybackState,
    onNavigate: (String) -> Unit,
    onNavigateToPodcast: (Int) -> Unit,
) {
    items[index]?.let { episode ->
        val downloadedEpisode =
            remember(episode.id) { episode.id?.let { viewModel.appRepository.getIfEpisodeIsDownloaded(it) } }?.observeAsState()
        EpisodeSectionLazyListItem(
            episode = episode,
            lastPlayedElement = lastPlayedElement,
            nowPlaying = nowPlaying,
            color = themeColor.toArgb().toLong(),
            playingState = playbackState,
            mediaConnection = viewModel.musicServiceConnection,
            addbuttons = true,
            progress = episodeProgress[episode.id] ?: PodcastProgress(),
            completed = episodeCompleted.containsKey(episode.id),
            currentPosition = currentPosition,
            imagePosition = ImageContainerMorePlace.PodcastPlace,
            activateProgressBar = downloadedEpisode?.value,
            onEpisodeClicked = onNavigate,
            onPodcastNavigate = onNavigateToPodcast,
        )
    }
}

/**
 * Under the last episode: a spinner while the next page loads, else a small gap.
 */
@Composable
fun PodcastFooter(items: LazyPagingItems<Episode>, themeColor: Color) {
    if (items.loadState.append == LoadState.Loading) {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
            LoadingPodcasts(themeColor)
        }
    } else {
        Spacer(modifier = Modifier.height(30.dp))
    }
}

/**
 * The failed load's message with a button that retries the paged list.
 */
@Composable
fun PodcastError(error: LoadState.Error, items: LazyPagingItems<Episode>) {
    PodcastErrorMessages(
        title = "Kunne ikke laste episoder",
        subtitle = error.error.localizedMessage ?: "",
        showButton = true,
        colors = ButtonDefaults.buttonColors(),
        onClick = { items.retry() },
    )
}
