/*
 * Shows one podcast's paged episode list. An AllPodcastViewModel is fetched from Koin with the
 * podcast URL and id, and its flows and LiveData are collected into Compose state for playback,
 * favorites, progress, filters and errors. A Scaffold holds a back-button app bar and a
 * pull-to-refresh lazy column. The column shows the header and filter bar, then either the
 * episodes with a footer or a single error item, depending on isError. Scroll-to-top requests from
 * MainAppViewModel scroll the list to its first item and then clear the request flag.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.podcast.component.pullrefresh.PullRefreshLazyColumn
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.network.model.Episode

import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun PodcastEpisodesContainer(
    id: Int?,
    title: String?,
    author: String?,
    description: String?,
    podcastUrl: String?,
    image: String?,
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    onNavigate: (String) -> Unit,
    onNavigateToPodcast: (Int) -> Unit,
    onPopBackStack: () -> Unit,
) {
    // Koin passes the parameters to the view model definition by position, so podcastUrl must stay
    // first and id second; id and podcastUrl may be null here.
    val viewModel = koinViewModel<AllPodcastViewModel>(
        parameters = {
            parametersOf(
                podcastUrl,
                id
            )
        })

    // Makes sure the back button pops the back stack only once
    var popBackStackOnce by remember { mutableStateOf(false) }

    // The same list state is given to the column and to the scroll-to-top effect, so that effect
    // moves the list the user sees; remember keeps the scroll position across recompositions.
    val lazyListState = rememberLazyListState()

    // Reading .value from collectAsState makes this composable recompose whenever the service
    // emits a new playback state; the other collected values below work the same way.
    val playbackState = viewModel.musicServiceConnection.playbackState.collectAsState().value
    // observeAsState yields null until the LiveData holds a value, so every consumer must accept a
    // missing last played element.
    val lastPlayedElement: PlayableMetadata? = viewModel.lastPlayedElement.observeAsState().value

    val podcastFavorites = viewModel.podcastFavorites.observeAsState().value
    val nowPlaying = viewModel.musicServiceConnection.nowPlaying.collectAsState().value

    val currentPosition = viewModel.musicServiceConnection.currentPosition.collectAsState().value
    // Progress and completion are collected once at screen level and handed to every episode row,
    // rather than each row collecting them itself.
    val episodeProgress by viewModel.episodeProgress.collectAsState()
    val episodeCompleted by viewModel.episodeCompleted.collectAsState()

    // Collect the Flow from the ViewModel as LazyPagingItems
    val testEpisodes by viewModel.testEpisodes.collectAsState()
    // testEpisodes holds a paging flow; whenever it is replaced, collectAsLazyPagingItems collects
    // the new flow and the rows reload from it.
    val items: LazyPagingItems<Episode> = testEpisodes.collectAsLazyPagingItems()

    val podcastFilters = viewModel.podcastFilters.collectAsState().value
    val podcastOrders = viewModel.podcastOrders.collectAsState().value
    val selectedOrder = viewModel.selectedOrder.collectAsState().value
    val selectedFilter = viewModel.selectedFilter.collectAsState().value

    // Any non-null value routes the column to the error branch, which hides the episode rows and
    // the footer.
    val isError = viewModel.isError.collectAsState().value

    val scrollToTop by mainAppViewModel.scrollToTop.observeAsState()
    // The effect is keyed on the flag, so it reruns only when the value changes. Resetting the
    // flag to false afterwards lets a later true start it again; without the reset, a second
    // request would not rerun it.
    LaunchedEffect(scrollToTop) {
        if (scrollToTop == true) {
            // Index 0 with offset 0 is the top of the header item, the first entry in the column.
            lazyListState.animateScrollToItem(0, 0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    val headerImageUrl = mainAppViewModel.headerImage.collectAsState().value

    Scaffold(
        modifier = Modifier.fillMaxSize().fillMaxHeight(),
        // The topBar holds the back button
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                // text for header is in header image
                title = "",
                backgroundImagePath = headerImageUrl,
                backButtonClick = {
                    if (!popBackStackOnce) {
                        // The flag is set after the pop and never cleared in this composable, so
                        // further taps on this screen instance do nothing.
                        onPopBackStack()
                        popBackStackOnce = true
                    }
                }
            )
        }
    ) { paddingValues ->
        // Pull to refresh
        PullRefreshLazyColumn(
            isRefreshing = items.loadState.refresh == androidx.paging.LoadState.Loading,
            onRefresh = { items.refresh() },
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentColor = themeColor,
            state = lazyListState
        ) {
            // Podcast header
            item(key = ItemKey("PodcastHeader")) {
                // The header gets the view model as well as the plain fields, so follow actions go
                // through it and come back via podcastFavorites.
                PodcastHeader(
                    podcastName = title,
                    podcastAuthor = author,
                    podcastDescription = description,
                    podcastImage = image,
                    podcastId = id,
                    podcastFollowed = podcastFavorites,
                    themeColor = themeColor,
                    viewModel = viewModel
                )
            }

            // Filter row for order/sorting
            item(key = ItemKey("PodcastFilter")) {
                // Choices made in the filter bar go to the view model, which feeds them back
                // through selectedFilter and selectedOrder.
                PodcastFilterBar(
                    podcastFilters = podcastFilters,
                    selectedFilter = selectedFilter,
                    viewModel = viewModel,
                    podcastOrders = podcastOrders,
                    selectedOrder = selectedOrder
                )
            }


            // Episodes are only listed when no error is reported
            if (isError == null) {
                // Episodes items
                items(
                    items.itemCount,
                    key = items.itemKey {
                        "${it.id}_${it.hashCode()}"
                    },
                    contentType = {
                        items.itemContentType { it }
                    }
                ) { index ->
                    PodcastEpisodeItem(
                        items = items,
                        index = index,
                        mainAppViewModel = mainAppViewModel,
                        viewModel = viewModel,
                        episodeProgress = episodeProgress,
                        episodeCompleted = episodeCompleted,
                        lastPlayedElement = lastPlayedElement,
                        nowPlaying = nowPlaying,
                        themeColor = themeColor,
                        playbackState = playbackState,
                        currentPosition = currentPosition,
                        onNavigate = onNavigate,
                        onNavigateToPodcast = onNavigateToPodcast
                    )
                }
                // Footer
                item(key = ItemKey("PodcastFooter")) {
                    // The footer only appears in the no-error branch, after all loaded episode
                    // rows.
                    PodcastFooter(items, themeColor)
                }
            }
            else {
                // Find which of them is error
                val errors = listOf(
                    items.loadState.refresh,
                    items.loadState.append,
                    items.loadState.prepend
                ).filterIsInstance<androidx.paging.LoadState.Error>()
                // get the correct error of the three
                val error = errors.firstOrNull()
                // error composable
                error?.let {
                    // The item appears only if one of the three paging load states is an Error,
                    // and the refresh state is checked first. For example, if refresh and append
                    // both fail, the refresh error is shown. If isError is set but no load state
                    // is an Error, nothing is shown below the filter bar.
                    item(key = ItemKey("PodcastError")) {
                        PodcastError(it, items)
                    }
                } // error
            } // end of error screen
        } // pull refresh end
    } // Scaffold end
} // end of PodcastEpisodesContainer()
