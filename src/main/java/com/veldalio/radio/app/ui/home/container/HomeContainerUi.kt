/*
 * Shows a horizontal carousel of radio channel pages once the channel list and the last-played
 * channel id are loaded, and a centered spinner until then. The pager reports Int.MAX_VALUE pages
 * and starts in the middle, and each page index is mapped back to a channel by its offset from
 * that start, so swiping can go on in either direction. Two effects move the pager: one jumps to
 * the last-played channel on first entry, the other jumps to a channel id carried in a reload
 * string and then hands null to reloadHomeCarousel. Pages draw nothing until one of these effects
 * sets performLocalScroll, and child screens can switch swiping off through a shared flag.
 */
package com.veldalio.radio.app.ui.home.container

import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.home.carousel.floorMod
import com.veldalio.radio.app.ui.home.content.ChannelContentScreen
import com.veldalio.radio.app.ui.home.content.HomeContentViewModel
import kotlinx.coroutines.launch
import timber.log.Timber

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HomeContainerScreen(
    mainAppViewModel: MainAppViewModel,
    homeContentViewModel: HomeContentViewModel,
    color : Color,
    onNavigateToPodcast: (String, String?) -> Unit,
    openWebView: (String, String?) -> Unit
) {
    val homeContentDatabase = mainAppViewModel.homeContentDatabase.collectAsState().value
    val channels = mainAppViewModel.channels.collectAsState().value
    val latestRadioChannelId = homeContentViewModel.latestRadioChannelId.observeAsState().value
    val reloadCarousel = mainAppViewModel.reloadCarousel.observeAsState().value
    // Shared with children through userScroll; while false, the pager ignores swipe gestures.
    val userEnabledScroll = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    // Starting mid-range leaves about a billion pages on each side, and page startingIndex maps to
    // channel 0.
    val startingIndex = Int.MAX_VALUE / 2
    val pagerState = rememberPagerState(
        initialPage = startingIndex,
        pageCount = { Int.MAX_VALUE }
    )
    // Stays false until an effect below has positioned the pager, so no page content is drawn for
    // the starting position before the jump.
    val performLocalScroll = remember { mutableStateOf(false) }
    // (channels.isNotEmpty()) checks if channels are loaded.
    // (homeContentViewModel.latestRadioChannelId.value != null) checks if latest radio id has been
    // loaded from database
    // If it has been loaded from database, we begin to load the other content.
    if (channels.isNotEmpty() && latestRadioChannelId != null && latestRadioChannelId != -1) {
        HorizontalPager(
            state = pagerState,
            verticalAlignment = Alignment.Top,
            userScrollEnabled = userEnabledScroll.value,
        ) { page ->
            if (performLocalScroll.value) {
                // The offset from startingIndex is reduced to a channel index. As a floor modulo
                // with 5 channels, page startingIndex - 1 gives 4, so moving left from channel 0
                // reaches the last channel.
                val currentPage = (page - startingIndex).floorMod(channels.size)
                // Null when homeContentDatabase has no entry whose id matches this channel; the
                // null is passed on as the list.
                val channelContentDatabaseState =
                    channels[currentPage].id.let { id ->
                        homeContentDatabase.firstOrNull { contentDb ->
                            contentDb.id == id
                        }
                    }
                val currentChannelState = channels[currentPage]
                val radioId = currentChannelState.id
                // A channel without an id gets an empty page.
                if (radioId != null) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        val configuration = LocalConfiguration.current
                        val screenWidth = configuration.screenWidthDp.toFloat()
                        val density = LocalDensity.current
                        // Converts the screen width from dp to pixels, e.g. 360dp at density 3.0
                        // gives 1080.
                        val screenWidthPx = (screenWidth * density.density).toInt()
                        // This is the channel under pagerState.currentPage, which can differ from
                        // this page's channel while neighbouring pages are composed.
                        val activeRadioChannelId =
                            channels.getOrNull(
                                (pagerState.currentPage - startingIndex).floorMod(channels.size),
                            )?.id
                        val openWebViewModifiedForChildren = remember(openWebView) {
                            { webviewUrl: String, title: String? ->
                                openWebView(webviewUrl, title)
                            }
                        }
                        // Steps from settledPage, the last page where scrolling finished, and is
                        // remembered so children receive the same lambda across recompositions.
                        val scrollLeft: () -> Unit = remember(scope, pagerState) {
                            {
                                scope.launch {
                                    pagerState.animateScrollToPage(
                                        pagerState.settledPage - 1,
                                        animationSpec = tween(
                                            durationMillis = 300
                                        )
                                    )
                                }
                            }
                        }
                        val scrollRight: () -> Unit = remember(scope, pagerState) {
                            {
                                scope.launch {
                                    pagerState.animateScrollToPage(
                                        pagerState.settledPage + 1,
                                        animationSpec = tween(
                                            durationMillis = 300
                                        )
                                    )
                                }
                            }
                        }
                        // Lets children set whether the pager accepts user swipes.
                        val userScroll = remember { { scroll: Boolean ->
                            userEnabledScroll.value = scroll
                        } }
                        ChannelContentScreen(
                            list = channelContentDatabaseState,
                            channel = currentChannelState,
                            viewModel = homeContentViewModel,
                            mainAppViewModel,
                            screenWidthPx,
                            activeRadioChannelId,
                            onPodcastClicked = onNavigateToPodcast,
                            onOpenWebView = openWebViewModifiedForChildren,
                            onScrollBackward = scrollLeft,
                            onScrollForward = scrollRight,
                            onUserEnabledChanged = userScroll,
                        )
                    }
                }
            }
        }

        // Scroll carousel to start position based on what was last playing
        LaunchedEffect(Unit, block = remember(channels, latestRadioChannelId, pagerState, homeContentViewModel) {
            {
                // Stays -1 if latestRadioChannelId matches no channel, and then no jump is made.
                val startScrollingPosition =
                    channels.let { channelList ->
                        channelList.indexOfFirst {
                            it.id == latestRadioChannelId
                        }
                    }
                val currentScrollingPosition =
                    (pagerState.currentPage - startingIndex).floorMod(channels.size)

                // The flag lives in the view model, so the first jump happens only once even if
                // this screen is composed again.
                if (!homeContentViewModel.firstTimeScrollToRightPosition && startScrollingPosition != -1) {
                    homeContentViewModel.firstTimeScrollToRightPosition = true
                    // scroll to current radio channel as selected by viewmodel
                    val offset = (startScrollingPosition - currentScrollingPosition)
                    if (pagerState.pageCount != 0) {
                        pagerState.scrollToPage(pagerState.currentPage + offset)
                    }
                }
                // Set even when no jump was made, so pages start rendering.
                performLocalScroll.value = true
            }
        })
        // Scroll carousel to the channel id carried in a reload request
        LaunchedEffect(reloadCarousel, block = remember(reloadCarousel, homeContentViewModel, channels, pagerState, mainAppViewModel) {
            {
                // The effect restarts only when reloadCarousel changes, so a request that arrives
                // before the initial jump is not handled later unless its value changes again.
                if (reloadCarousel != null) {
                    if (homeContentViewModel.firstTimeScrollToRightPosition) {
                        // The channel id is read from the second part after splitting on "-". For
                        // example, "x-12" targets channel id 12.
                        val split = reloadCarousel.split("-")
                        val desiredId =
                            split[1].toIntOrNull()
                        val startScrollingPosition =
                            desiredId.let { id ->
                                channels.let { channelList ->
                                    channelList.indexOfFirst {
                                        it.id == id
                                    }
                                }
                            }
                        val currentScrollingPosition =
                            (pagerState.currentPage - startingIndex).floorMod(channels.size)
                        // scroll to current radio channel as selected by viewmodel
                        val offset = (startScrollingPosition - currentScrollingPosition)
                        // Logs the current channel index and the target channel index.
                        Timber.i("WhatToBeScrolledTo: $currentScrollingPosition, $startScrollingPosition")
                        // When the id matches no channel, the jump is skipped, but the request is
                        // still handed back below.
                        if (pagerState.pageCount != 0 && startScrollingPosition != -1) {
                            pagerState.scrollToPage(pagerState.currentPage + offset)
                        }
                        // Hands null back once the request has been handled.
                        mainAppViewModel.reloadHomeCarousel(null)
                        // Lets pages render if this effect is the one that positioned the pager.
                        performLocalScroll.value = true
                    }
                }
            }
        })
    } else {
        // The spinner uses the caller's color and shows while channels or the last-played id are
        // missing.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                color = color,
            )
        }
    }
}
