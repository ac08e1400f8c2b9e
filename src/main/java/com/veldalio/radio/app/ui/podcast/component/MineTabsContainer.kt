/*
 * Builds a tabbed podcast section whose header and pager stay in step. Tapping a tab in
 * MineTabPodcast scrolls the pager to that entry's ordinal, and the pager's current page comes
 * back as the selected tab index. MineTabsContainer reads the view model's LiveData and flows as
 * Compose state, trims lists for preview, and passes them to a lazy row for each page. When the
 * network becomes available, it asks the model to refresh new episodes and followed podcasts if
 * those lists are still empty. The tab indicator is sized to each tab's measured text width and
 * animated there by customTabIndicatorOffset.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.state.NetworkState
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("OPT_IN_USAGE")
@Composable
fun MineTabsContainer(
    model: MinePodcastViewModel?,
    onNavigatePodcast: (Podcast) -> Unit,
    onNavigateToList: (PodcastPlaceHolderType) -> Unit,
    onNavigate: (Episode) -> Unit
) {
    // Page count follows the MineTabsPage entries, but the when blocks below handle indices 0 to 3
    // by number. A page index outside that range shows nothing, and reordering the entries changes
    // which list each tab shows, since tabs scroll by ordinal.
    val pagerState = rememberPagerState(pageCount = { MineTabsPage.entries.size })
    val coroutineScope = rememberCoroutineScope()
    val focus = LocalFocusManager.current

    // Every source is read through a nullable model so the composable also renders when model is
    // null; each value is then null and the fallbacks below apply.
    val networkState = model?.networkState?.observeAsState()?.value
    val episodeListened = model?.episodeToBeContinued?.observeAsState()?.value
    // take(11) keeps one item beyond the ten the see-all check allows, which is enough to tell
    // whether there are more. For example, 25 followed podcasts become 11, and 11 > 10 turns
    // see-all on.
    val podcastFollow = model?.followPodcasts?.observeAsState()?.value?.take(11)
    val episodeDownloaded =
        model?.downloadedEpisodes?.observeAsState()?.value?.take(11)
    val samplePodcastLatestEpisode =
        model?.latestEpisodes?.observeAsState()?.value?.take(11) ?: emptyList()

    // Falls back to a default PlaybackState so the episode rows always receive a non-null player
    // state.
    val playerState = model?.musicServiceConnection?.playbackState?.collectAsState()?.value
        ?: com.veldalio.radio.core.models.classes.player.PlaybackState()
    val playbackMetadata = model?.lastPlayedElement?.observeAsState()?.value
    val nowPlaying = model?.musicServiceConnection?.nowPlaying?.collectAsState()?.value
    val activePosition =
        model?.musicServiceConnection?.currentPosition?.collectAsState()?.value

    val episodeProgress = model?.episodeProgress?.collectAsState()
    val episodePlayed = model?.episodeComplete?.collectAsState()

    // Keyed only on networkState, so it reruns when connectivity changes and not when the lists
    // change. The lists it checks are the ones captured by the composition that launched it.
    // Refreshes are requested only for lists that are still empty.
    LaunchedEffect(networkState) {
        Timber.i("networkStateCheck: $networkState, ${episodeListened?.isEmpty()}")
        if (networkState == NetworkState.AVAILABLE) {
            if (episodeListened.isNullOrEmpty()) {
            }
            if (samplePodcastLatestEpisode.isEmpty()) {
                model?.refreshNewEpisodes()
            }
            if (podcastFollow.isNullOrEmpty()) {
                model?.refreshPodcastFollowed()
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The highlighted tab follows the pager's current page, so it updates as the scroll lands.
        // Focus is cleared first so a focused field loses focus when switching tabs.
        MineTabPodcast(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 0.dp),
            selectedTabIndex = pagerState.currentPage,
            onSelectedTab = {
                focus.clearFocus()
                coroutineScope.launch {
                    pagerState.animateScrollToPage(it.ordinal)
                }
            }
        )

        // Swiping is disabled, so only tab taps move between pages. A beyond-viewport count of 3
        // keeps up to three neighbouring pages composed on each side.
        HorizontalPager(
            state = pagerState,
            beyondViewportPageCount = 3,
            verticalAlignment = Alignment.Top,
            userScrollEnabled = false
        ) { page: Int ->
            val showSeeAll = when (page) {
                // The listening list is not trimmed, so its full size is compared here.
                0 -> (episodeListened?.size ?: 0) > 10
                1 -> samplePodcastLatestEpisode.size > 10
                2 -> (podcastFollow?.size ?: 0) > 10
                3 -> (episodeDownloaded?.size ?: 0) > 10
                else -> false
            }

            // Progress and completion maps default to empty when the model or its flows are
            // absent, so rows never receive null maps.
            val progressMap = episodeProgress?.value ?: emptyMap()
            val completeMap = episodePlayed?.value ?: emptyMap()
            val position = activePosition ?: PlaybackState()

            val onNavigateEpisode: (Episode) -> Unit = { episode ->
                onNavigate(episode)
            }

            // Takes the numeric id from a card and passes it to the model as a string. Navigation
            // happens only when the model's callback delivers a podcast; with a null model,
            // nothing happens.
            val onNavigatePodcastId: (Int) -> Unit = { id ->
                model?.loadPodcastById(id.toString()) { podcast ->
                    onNavigatePodcast(podcast)
                }
            }

            // Requests playback with the media id "episode-" plus the id, e.g. episode-42. A state
            // of 3 with playWhenReady false still plays. The request is skipped for state 2, for
            // state 3 with playWhenReady true, and whenever the model is null.
            fun onPlay(id: Int, state: PlaybackState) {
                // Skip when already playing (ready + playWhenReady) or buffering
                if ((state.state != 3 || !state.playWhenReady) &&
                    state.state != 2 &&
                    model != null
                ) {
                    model.playFromMediaId(mediaId = "episode-$id", extras = null)
                }
            }

            when (page) {
                0 -> {

                    // Unlike pages 1 and 3, this row gets its list through the episodePlayed
                    // parameter and may receive null rather than an empty list.
                    EpisodeBoxLazyRow(
                        episodePlayed = episodeListened,
                        state = playerState,
                        type = PodcastPlaceHolderType.LISTENING,
                        lastPlayedElement = playbackMetadata,
                        appRepository = model?.appRepository,
                        moreEpisodes = showSeeAll,
                        nowPlaying = nowPlaying,
                        currentPosition = position,
                        episodeProgress = progressMap,
                        episodeCompleted = completeMap,
                        onNavigate = onNavigateEpisode,
                        onNavigateToPodcast = onNavigatePodcastId,
                        onNavigateToList = onNavigateToList,
                        onPlayback = ::onPlay
                    )
                }

                1 -> {
                    EpisodeBoxLazyRow(
                        episode = samplePodcastLatestEpisode,
                        state = playerState,
                        type = PodcastPlaceHolderType.NEW,
                        lastPlayedElement = playbackMetadata,
                        appRepository = model?.appRepository,
                        moreEpisodes = showSeeAll,
                        nowPlaying = nowPlaying,
                        currentPosition = position,
                        episodeProgress = progressMap,
                        episodeCompleted = completeMap,
                        onNavigate = onNavigateEpisode,
                        onNavigateToPodcast = onNavigatePodcastId,
                        onNavigateToList = onNavigateToList,
                        onPlayback = ::onPlay
                    )
                }

                2 -> {
                    // The followed-podcasts row gets no player state or progress, only the list,
                    // the manager and navigation callbacks.
                    PodcastBoxLazyRow(
                        podcasts = podcastFollow ?: emptyList(),
                        type = PodcastPlaceHolderType.FOLLOW,
                        podcastManager = model?.podcastManager,
                        onNavigateToList = onNavigateToList,
                        onNavigate = onNavigatePodcast
                    )
                }

                3 -> {
                    EpisodeBoxLazyRow(
                        episode = episodeDownloaded ?: emptyList(),
                        state = playerState,
                        type = PodcastPlaceHolderType.DOWNLOADED,
                        lastPlayedElement = playbackMetadata,
                        appRepository = model?.appRepository,
                        moreEpisodes = showSeeAll,
                        nowPlaying = nowPlaying,
                        currentPosition = position,
                        episodeProgress = progressMap,
                        episodeCompleted = completeMap,
                        onNavigate = onNavigateEpisode,
                        onNavigateToPodcast = onNavigatePodcastId,
                        onNavigateToList = onNavigateToList,
                        onPlayback = ::onPlay
                    )
                }

                else -> {}
            }
        }
    }
}

/**
 * Draws the scrollable tab header. Each tab's Text reports its measured width into textWidths, and
 * the indicator reads the width at the selected index so it spans the label rather than the whole
 * tab cell.
 */
@Suppress("OPT_IN_USAGE")
@Composable
private fun MineTabPodcast(
    modifier: Modifier = Modifier,
    selectedTabIndex: Int,
    onSelectedTab: (MineTabsPage) -> Unit,
) {
    val sizeLocal = LocalDensity.current
    // Holds one Dp slot per page, starting at 0.dp. It is remembered so widths survive
    // recomposition, and it is a state list so a width update recomposes the indicator. Until a
    // tab is first laid out, its indicator width is zero.
    val textWidths = remember {
        mutableStateListOf<Dp>().apply {
            repeat(MineTabsPage.entries.size) {
                add(0.dp)
            }
        }
    }

    Box(
        modifier = modifier
    ) {
        // Both tabPositions and textWidths are indexed by selectedTabIndex, so it must stay within
        // the entry count.
        ScrollableTabRow(
            selectedTabIndex = selectedTabIndex,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp, bottom = 15.dp),
            containerColor = Color.Transparent,
            contentColor = Color.Black,
            edgePadding = 5.dp,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    modifier = Modifier.customTabIndicatorOffset(
                        tabPositions[selectedTabIndex],
                        textWidths[selectedTabIndex]
                    ),
                    color = Color.Black
                )
            },
            divider = {},
        ) {
            MineTabsPage.entries.forEachIndexed { index, item ->
                Tab(selected = index == selectedTabIndex,
                    text = {
                        Text(
                            text = item.tabText,
                            modifier = Modifier,
                            fontSize = scaledSp(20),
                            fontWeight = (if (index == selectedTabIndex) FontWeight.Bold else FontWeight.Normal),
                            textAlign = TextAlign.Center,
                            onTextLayout = { textLayoutResult ->
                                textWidths[index] =
                                    with(sizeLocal) { textLayoutResult.size.width.toDp() }
                            }
                        )

                    },
                    onClick = {
                        onSelectedTab(item)
                    }
                )
            }
        }
    }
}


/**
 * Converts [sized] to sp while cancelling the user's font scale setting
 * */
@Composable
fun scaledSp(sized: Int): TextUnit {
    // With a font scale of 1.25, 20 becomes 16sp, which the system scales back to the size 20sp
    // has at scale 1.
    val density = LocalDensity.current.fontScale
    return (sized / density).sp
}

/**
 * Positions the indicator under a tab. The modifier fills the row width, aligns content to bottom
 * start, then shifts it right by an offset that centres a bar of the text width between the tab's
 * left and right bounds.
 */
@Suppress("COMPOSE_APPLIER_CALL_MISMATCH")
fun Modifier.customTabIndicatorOffset(
    currentTabPosition: TabPosition,
    tabWidth: Dp
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "customTabIndicatorOffset"
        value = currentTabPosition
    }
) {
    // Animates from the previous selected tab's text width to the new one.
    val animatedWidth by animateDpAsState(
        targetValue = tabWidth,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing), label = ""
    )

    // This is the tab's centre minus half the text width. A tab from 100dp to 200dp with 60dp of
    // text gives (300 - 60) / 2 = 120dp, so the bar spans 120dp to 180dp. Offset and width use the
    // same 250 ms tween, so they move together.
    val animatedOffset = ((currentTabPosition.left + currentTabPosition.right) - tabWidth) / 2
    val animatedOffsetResult by animateDpAsState(
        targetValue = animatedOffset,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing), label = ""
    )

    this
        .fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = animatedOffsetResult)
        .width(animatedWidth)
}

/**
 * Renders the container with no model: all lists are empty, the network effect does nothing, and
 * tab taps only switch pages.
 */
@Composable
fun TestMinePodcastTabContainer() {
    MineTabsContainer(
        model = null,
        onNavigatePodcast = {},
        onNavigateToList = {},
        onNavigate = {}
    )
}
