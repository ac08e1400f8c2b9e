/*
 * Four Compose screens for the user's own podcast area: followed podcasts in a lazy grid, and
 * episodes heard, new and downloaded in lazy columns. Each takes a theme colour, the shared
 * MainAppViewModel, a MinePodcastViewModel and navigation callbacks. Each one watches
 * mainAppViewModel.scrollToTop, scrolls its list to the top when the flag is true, and then resets
 * it with setScrollTop(false). Each top bar uses a remembered flag so onPopBackStack runs once.
 * The three episode screens collect a paging flow and read progress and completion state by
 * episode id. They build each row as a BaseEpisodeItem that compares lastPlayedElement's mediaId
 * with "episode-<id>".
 */
package com.veldalio.radio.app.ui.podcast.mine

import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root
import com.veldalio.radio.app.ui.podcast.all.ItemKey
import com.veldalio.radio.app.ui.podcast.component.PodcastList
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shows the paged viewModel.testFollowEpisodes through PodcastList in vertical orientation. A tap
 * navigates to the PodcastEpisodes route that getRouteFormatted builds for the tapped podcast.
 */
@Composable
fun PodcastFollowContainer(
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    viewModel: MinePodcastViewModel,
    onNavigate: (route: String) -> Unit,
    onPopBackStack: () -> Unit
) {
    // The grid state is created here and handed to PodcastList, so the scroll-to-top effect below
    // can drive the list's scroll position.
    val lazyList = rememberLazyGridState()
    // observeAsState starts at null until the LiveData emits, which is why the check below
    // compares with true rather than testing the value directly.
    val scrollToTop = mainAppViewModel.scrollToTop.observeAsState()
    val headerImageUrl = mainAppViewModel.headerImage.collectAsState().value

    // The effect restarts only when the key changes. Resetting the flag to false after scrolling
    // is what lets a later true change the key again and trigger another scroll; a second true
    // while the key is already true would not relaunch it.
    LaunchedEffect(scrollToTop.value){
        if(scrollToTop.value == true){
            // animateScrollToItem suspends until the animation finishes, so the reset runs after
            // the scroll. If the effect is cancelled mid-animation, for example on a key change or
            // on leaving composition, the reset line is not reached.
            lazyList.animateScrollToItem(0, 0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    // Pop the back stack only once, even on repeated taps
    var popBackStackOnce by remember { mutableStateOf(false)  }

    Scaffold (
        topBar = {
            AppBarWithBackButton(backgroundColor = themeColor, title = "Følger", backgroundImagePath = headerImageUrl) {
                // The flag is remembered, so it survives recomposition and blocks a second pop
                // while the screen is leaving. It starts at false again only if this composable
                // leaves composition and is composed anew.
                if (!popBackStackOnce) {
                    onPopBackStack()
                    popBackStackOnce = true
                }
            }
        },
        content = {
            val testList = viewModel.testFollowEpisodes.collectAsLazyPagingItems()

            PodcastList(
                modifier = Modifier.fillMaxWidth(),
                orientation = Orientation.Vertical,
                podcasts = testList,
                values = PaddingValues(10.dp),
                manager = mainAppViewModel.podcastManager,
                state = lazyList,
                onClick = { podcast -> onNavigate(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(podcast)) }
            )


        }
    )
}
/**
 * Lists the paged viewModel.testHeardEpisodes in a LazyColumn with one BaseEpisodeItem per
 * episode. A row tap navigates to "<Podcast.route>/<episode id>" with the bare id; the new and
 * downloaded screens use a composite id instead.
 */
@Suppress("LocalVariableName")
@Composable
fun FinishListeningContainer(
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    viewModel: MinePodcastViewModel,
    onNavigate: (route: String) -> Unit,
    onPopBackStack: () -> Unit,
) {
    // Same once-only guard for the back button as in the other containers.
    var popBackStackOnce by remember {
        mutableStateOf(false)
    }

    val lazyList = rememberLazyListState()
    // Reading .value of collectAsState subscribes this composable, so a new header image
    // recomposes the app bar with the new background path.
    val headerImageUrl = mainAppViewModel.headerImage.collectAsState().value

    // The Scaffold's inner padding is passed into the LazyColumn below, so the list starts beneath
    // the top bar.
    Scaffold(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = "Hør ferdig",
                backgroundImagePath = headerImageUrl
            ) {
                if (!popBackStackOnce) {
                    onPopBackStack()
                    popBackStackOnce = true
                }
            }
        },
        content = { padding ->
            val scrollToTop = mainAppViewModel.scrollToTop.observeAsState()
            LaunchedEffect(scrollToTop.value) {
                // Same scroll-to-top handshake as in PodcastFollowContainer, but placed inside the
                // Scaffold content. It therefore lives with the content lambda rather than the
                // whole container.
                if (scrollToTop.value == true) {
                    lazyList.animateScrollToItem(0, 0)
                    mainAppViewModel.setScrollTop(false)
                }
            }
            val testList = viewModel.testHeardEpisodes.collectAsLazyPagingItems()
            val playbackState = viewModel.musicServiceConnection.playbackState.collectAsState().value
            val nowPlaying = viewModel.musicServiceConnection.nowPlaying.collectAsState().value
            val lastPlayedElement = viewModel.lastPlayedElement.observeAsState().value
            val currentPositionDebug = viewModel.musicServiceConnection.currentPosition.collectAsState().value
            val progress = viewModel.episodeProgress.collectAsState()
            val completed = viewModel.episodeComplete.collectAsState()


            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                state = lazyList
            ) {
                // The spacer occupies index 0, so a scroll to item 0 lands on it and keeps the
                // 10dp gap above the first episode visible.
                item {
                    Spacer(modifier = Modifier.height(10.dp))
                }
                // Each key joins the episode id with its hashCode. If an episode's hash changes,
                // the key changes, and Compose treats the row as new and drops its remembered
                // state. contentType uses the item itself, so only rows with equal items share a
                // content type.
                items(
                    count = testList.itemCount,
                    key = testList.itemKey { "${it.id}_${it.hashCode()}" }, // Unique key for each item
                    contentType = testList.itemContentType { it }

                ) { index ->
                    val viewState = remember { MutableStateFlow(0) }
                    // Indexing the paging items reports access at this index to the pager, which
                    // can trigger loading of further pages. The result is null for a placeholder,
                    // and this branch then draws nothing.
                    val episode = testList[index]
                    if (episode != null) {
                        // Remembered once per item key, so the id lookups below keep using the
                        // episode first composed at this key.
                        val episodeProgress = remember { episode }
                        // Progress and completion are looked up by the same episode id. Both are
                        // read from collected state, so any update to either source recomposes the
                        // rows.
                        val progress2 = progress.value[episodeProgress.id]
                        val completed2 = completed.value[episodeProgress.id]
                        // Recomputed only when progress2 or completed2 changes. It is null unless
                        // both are present: for example, a known progress with a null completion
                        // gives null, so the row shows no progress and the overflow menu receives
                        // null.
                        val percentageProgress = remember(progress2, completed2) {
                            val progressValue = progress2
                            val completedValue = completed2
                            if (progressValue != null && completedValue != null) {
                                getProgressPercentage(progressValue, completedValue)
                            } else {
                                null
                            }
                        }

                        // The isCorrectId lambdas match when lastPlayedElement's mediaId equals
                        // "episode-" plus the id; episode id 42 matches "episode-42".
                        // isCorrectIdAndIsPlaying also needs playbackState.isPlaying to be true,
                        // so a null playbackState gives false. The lambdas capture this
                        // composition's values and are rebuilt on recomposition.
                        BaseEpisodeItem(
                            themeColor = themeColor,
                            viewState = viewState,
                            episode = episode,
                            rememberMinePodcastItemProps = ItemProps(
                                albumArtUrl = episode.imageUrl,
                                title = episode.title,
                                duration = episode.durationFormatted,
                                isMinePodcast = true,
                                overFlowMenuItems = getOverflowMenuItemsFunction(
                                    episode,
                                    percentageProgress,
                                    viewModel
                                ),
                                progressPercentage = percentageProgress,
                                isCorrectId = {
                                    (lastPlayedElement?.mediaId == "episode-${episode.id}")
                                },
                                isCorrectIdAndIsPlaying = {
                                    ((lastPlayedElement?.mediaId == "episode-${episode.id}") && playbackState?.isPlaying == true)
                                }
                            ),
                            onPlayClick = {
                                callOnPlayClick(
                                    episode = episode,
                                    lastPlayedElement = lastPlayedElement,
                                    playbackState = playbackState,
                                    viewModel = viewModel
                                )
                            },
                            onItemClick = {
                                val id = episode.id
                                onNavigate("${Root.RootMainApp.Content.Podcast.route}/${id}")
                            },
                            playableMetadata = episode,
                            contentPadding = PaddingValues(10.dp, 0.dp),
                        )

                    }
                }
            }
        }
    )
}
/**
 * Shows the paged viewModel.testNewEpisodes, whose entries wrap an episode. Each row is built as
 * in FinishListeningContainer, but a row tap passes a composite id that also carries the podcast
 * id.
 */
@Composable
fun NewEpisodesContainer(
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    viewModel: MinePodcastViewModel,
    onNavigate: (route: String) -> Unit,
    onPopBackStack: () -> Unit,
) {
    // Once-only guard for the back button, as in the other containers.
    var popBackStackOnce by remember {
        mutableStateOf(false)
    }

    // A list state rather than a grid state, because this screen uses a LazyColumn.
    val lazyList = rememberLazyListState()

    val scrollToTop = mainAppViewModel.scrollToTop.observeAsState()

    // Same handshake: scroll to item 0 when the flag is true, then reset it so the next request
    // changes the key.
    LaunchedEffect(scrollToTop.value){
        if(scrollToTop.value == true){
            lazyList.animateScrollToItem(0, 0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    // These states are read at container level rather than inside the content lambda, so their
    // changes recompose the whole container, including the Scaffold.
    val playbackState = viewModel.musicServiceConnection.playbackState.collectAsState().value
    val nowPlaying = viewModel.musicServiceConnection.nowPlaying.collectAsState().value
    val lastPlayedElement = viewModel.lastPlayedElement.observeAsState().value
    // Each paging entry is a wrapper; rows reach the episode through its episode property.
    val testList = viewModel.testNewEpisodes.collectAsLazyPagingItems()
    val currentPositionDebug = viewModel.musicServiceConnection.currentPosition.collectAsState().value
    val progress = viewModel.episodeProgress.collectAsState()
    val completed = viewModel.episodeComplete.collectAsState()

    // The header image flows into the app bar's background, as on the other screens.
    val headerImageUrl = mainAppViewModel.headerImage.collectAsState().value

    // The content lambda does not apply the Scaffold's inner padding to the LazyColumn.
    Scaffold(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = StringProvider.get(StringProviderKey.NEW_EPISODES),
                backgroundImagePath = headerImageUrl
            ) {
                // The flag is set only after onPopBackStack returns, so a second tap handled later
                // is ignored.
                if (!popBackStackOnce) {
                    onPopBackStack()
                    popBackStackOnce = true
                }
            }
        },
        content = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                state = lazyList
            ) {
                // The leading 10dp spacer sits at index 0 and is the target of the scroll-to-top.
                item {
                    Spacer(modifier = Modifier.height(10.dp))
                }
                // Keys come from the wrapped episode's id and hashCode, so a change in the wrapper
                // alone does not alter the key.
                items(
                    count = testList.itemCount,
                    key = testList.itemKey { "${it.episode.id}_${it.episode.hashCode()}" }, // Unique key for each item
                    contentType = testList.itemContentType { it }
                ) { index ->
                    val testEntry = testList[index]
                    // A placeholder entry is null and draws nothing, but it still counts in
                    // itemCount.
                    testEntry?.let {
                        val episode = it.episode
                        // Each row holds its own flow starting at 0, kept for as long as its key
                        // stays in composition.
                        val viewState = remember { MutableStateFlow(0) }
                        val episodeProgress = remember { episode }
                        val progress2 = progress.value[episodeProgress.id]
                        val completed2 = completed.value[episodeProgress.id]
                        // Gives null unless both the progress and the completion value exist for
                        // this id; otherwise getProgressPercentage combines them.
                        val percentageProgress = remember(progress2, completed2) {
                            val progressValue = progress2
                            val completedValue = completed2
                            if (progressValue != null && completedValue != null) {
                                getProgressPercentage(progressValue, completedValue)
                            } else {
                                null
                            }
                        }

                        // The row tap builds "<Podcast.route>/<episode id>_pId_<podcast id>";
                        // episode 42 of podcast 7 gives ".../42_pId_7". The play handler gets this
                        // composition's lastPlayedElement and playbackState.
                        BaseEpisodeItem(
                            themeColor = themeColor,
                            viewState = viewState,
                            episode = episode,
                            rememberMinePodcastItemProps = ItemProps(
                                albumArtUrl = episode.imageUrl,
                                title = episode.title,
                                duration = episode.durationFormatted,
                                isMinePodcast = true,
                                overFlowMenuItems = getOverflowMenuItemsFunction(
                                    episode,
                                    percentageProgress,
                                    viewModel
                                ),
                                progressPercentage = percentageProgress,
                                isCorrectId = {
                                    (lastPlayedElement?.mediaId == "episode-${episode.id}")
                                },
                                isCorrectIdAndIsPlaying = {
                                    ((lastPlayedElement?.mediaId == "episode-${episode.id}") && playbackState?.isPlaying == true)
                                }
                            ),
                            onPlayClick = {
                                callOnPlayClick(
                                    episode = episode,
                                    lastPlayedElement = lastPlayedElement,
                                    playbackState = playbackState,
                                    viewModel = viewModel
                                )
                            },
                            playableMetadata = episode,
                            onItemClick = {
                                val id = "${episode.id}_pId_${episode.podcastId}"
                                onNavigate("${Root.RootMainApp.Content.Podcast.route}/${id}")
                            },
                            contentPadding = PaddingValues(10.dp, 0.dp)
                        )


                    }
                }
            }
        }
    )
}
/**
 * Shows the paged viewModel.testDownloadedEpisodes with the same row construction as
 * NewEpisodesContainer, reading each item directly as an episode. The leading spacer here has an
 * explicit key.
 */
@Suppress("LocalVariableName")
@Composable
fun DownloadEpisodeContainer(
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    viewModel: MinePodcastViewModel,
    onNavigate: (route: String) -> Unit,
    onPopBackStack: () -> Unit,

) {
    // Once-only guard for the back button, as in the other containers.
    var popBackStackOnce by remember {
        mutableStateOf(false)
    }
    // The list state is shared between the LazyColumn and the scroll-to-top effect.
    val lazyList = rememberLazyListState()

    val scrollToTop = mainAppViewModel.scrollToTop.observeAsState()
    // Scroll-to-top handshake: animate to index 0, then reset the flag.
    LaunchedEffect(scrollToTop.value){
        if(scrollToTop.value == true){
            lazyList.animateScrollToItem(0, 0)
            mainAppViewModel.setScrollTop(false)
        }
    }
    // The downloaded paging flow yields episodes directly, with no wrapper.
    val testList = viewModel.testDownloadedEpisodes.collectAsLazyPagingItems()
    val playbackState = viewModel.musicServiceConnection.playbackState.collectAsState().value
    val lastPlayedElement = viewModel.lastPlayedElement.observeAsState().value
    val currentPositionDebug = viewModel.musicServiceConnection.currentPosition.collectAsState().value
    val nowPlaying = viewModel.musicServiceConnection.nowPlaying.collectAsState().value
    val progress = viewModel.episodeProgress.collectAsState()
    val completed = viewModel.episodeComplete.collectAsState()

    // The header image is collected at container level and passed to the app bar.
    val headerImageUrl = mainAppViewModel.headerImage.collectAsState().value

    // The content lambda does not apply the Scaffold's inner padding, and the LazyColumn fills
    // only the width.
    Scaffold(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        topBar = {
            AppBarWithBackButton(backgroundColor = themeColor, title = "Lastet ned", backgroundImagePath = headerImageUrl) {
                // The remembered flag blocks repeated pops until this composable leaves
                // composition.
                if (!popBackStackOnce) {
                    onPopBackStack()
                    popBackStackOnce = true
                }
            }
        },
        content = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth(),
                state = lazyList
            ) {
                // The leading spacer gets a fixed key and stays at index 0 as the scroll-to-top
                // target.
                item(key = ItemKey("initialSpace")){
                    Spacer(modifier = Modifier.height(10.dp))
                }
                items(
                    count = testList.itemCount,
                    key = testList.itemKey { "${it.id}_${it.hashCode()}" }, // Unique key for each item
                    contentType = testList.itemContentType { it }
                ) { index ->
                    val testEntry = testList[index]
                    // Nullable alias of the entry; null for a placeholder.
                    val episode = testEntry

                    // Remembered before the null check, so placeholder slots also hold a flow that
                    // starts at 0.
                    val viewState = remember { MutableStateFlow(0) }

                    // A null episode (placeholder) draws nothing in this slot.
                    episode?.let {
                        val episodeProgress = remember { episode }
                        val progress2 = progress.value[episodeProgress.id]
                        val completed2 = completed.value[episodeProgress.id]
                        // Null unless both the progress and the completion entries exist for this
                        // id; otherwise getProgressPercentage combines them.
                        val percentageProgress = remember(progress2, completed2) {
                            val progressValue = progress2
                            val completedValue = completed2
                            if (progressValue != null && completedValue != null) {
                                getProgressPercentage(progressValue, completedValue)
                            } else {
                                null
                            }
                        }

                        // The row is built like the other episode screens: the playing indicator
                        // compares the mediaId with "episode-<id>", and a row tap navigates with
                        // "<id>_pId_<podcastId>".
                        BaseEpisodeItem(
                            themeColor = themeColor,
                            viewState = viewState,
                            episode = episode,
                            rememberMinePodcastItemProps = ItemProps(
                                albumArtUrl = episode.imageUrl,
                                title = episode.title,
                                isMinePodcast = true,
                                duration = episode.durationFormatted,
                                overFlowMenuItems = getOverflowMenuItemsFunction(
                                    episode, percentageProgress, viewModel
                                ),
                                progressPercentage = percentageProgress,
                                isCorrectId = {
                                    (lastPlayedElement?.mediaId == "episode-${episode.id}")
                                },
                                isCorrectIdAndIsPlaying = {
                                    ((lastPlayedElement?.mediaId == "episode-${episode.id}") && playbackState?.isPlaying == true)
                                }
                            ),
                            onPlayClick = {
                                callOnPlayClick(
                                    episode = episode,
                                    lastPlayedElement = lastPlayedElement,
                                    playbackState = playbackState,
                                    viewModel = viewModel
                                )
                            },
                            playableMetadata = episode,
                            onItemClick = {
                                val id = "${episode.id}_pId_${episode.podcastId}"
                                onNavigate("${Root.RootMainApp.Content.Podcast.route}/${id}")
                            },
                            contentPadding = PaddingValues(10.dp, 0.dp)
                        )
                    }
                }
            }
        }
    )
}
