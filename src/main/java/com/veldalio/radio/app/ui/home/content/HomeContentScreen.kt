/*
 * Builds one channel's home page as a scrolling list: a header with the channel background image,
 * colour and a carousel item for the live stream, followed by one DynamicLayout per content entry.
 * Playback, now-playing, podcast progress and per-channel media and backgrounds come from
 * HomeContentViewModel, keyed by id where they are maps. Schedules and scroll-to-top requests come
 * from MainAppViewModel. Two effects steer the list: one snaps a slightly scrolled header back to
 * the top and reports whether the list rests exactly at the top, and the other carries out a
 * scroll-to-top request and then clears the flag.
 */
package com.veldalio.radio.app.ui.home.content

import android.graphics.Color.parseColor
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.media3.common.util.UnstableApi
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.app.ui.home.carousel.HomeCarouselItem
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.network.model.HomeContentDatabase

@OptIn(ExperimentalAnimationApi::class)
@UnstableApi
@Composable
fun HomeContentScreen(
    item: HomeContentDatabase?,
    modifier: Modifier,
    channel: RadioChannelItem,
    contentCallbacks: ContentCallbacks,
    id: Int,
    viewModel: HomeContentViewModel,
    mainAppViewModel: MainAppViewModel,
    currentPage: Int?,
    screenSize: Int,
    scrollForward: () -> Unit,
    scrollBackward: () -> Unit,
    onUserEnabledChanged: (Boolean) -> Unit
) {
    val playbackState = viewModel.musicServiceConnection.playbackState.collectAsState().value
    val playerMetadata = viewModel.lastPlayedElement.observeAsState().value

    val podcastProgress = viewModel.episodeProgress.collectAsState().value
    val podcastCompleted = viewModel.episodeCompleted.collectAsState().value

    val imagesRadioMediaMap =
        viewModel.channelDataFlow.collectAsState().value

    // The map holds one flow per channel id, and the entry for this id is collected here; with no
    // entry the value is null and the header falls back to empty strings and -1 ids.
    val imagesRadioMedia = imagesRadioMediaMap[id]?.collectAsState()?.value

    val programGuide =
        mainAppViewModel.scheduleOfChannel.collectAsState().value

    val localRadioBackground =
        viewModel.channelBackground.collectAsState().value

    // A missing background leaves the image request's data as null, so only the channel colour
    // fills the header.
    val localRadioBg = localRadioBackground[id]

    val nowPlaying = viewModel.musicServiceConnection.nowPlaying.collectAsState().value
    val nowPlayingPosition = viewModel.musicServiceConnection.currentPosition.collectAsState().value

    val resetScope = mainAppViewModel.scrollToTop.observeAsState()

    val lazyListState = rememberLazyListState()

    val density = LocalDensity.current

    // The effect is keyed on isScrollInProgress, so it runs once when a scroll starts and once
    // when it stops.
    LaunchedEffect(lazyListState.isScrollInProgress) {
        // Snap back to the top when the header was only scrolled a little
        if (!lazyListState.isScrollInProgress && lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset < screenSize / 2 && lazyListState.firstVisibleItemScrollOffset != 0) {
            lazyListState.animateScrollToItem(0)
        }

        // animateScrollToItem suspends until the animation ends, so after a snap this reads index
        // 0 and offset 0 and reports true.
        val enabled =
            lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset == 0

        onUserEnabledChanged.invoke(enabled)
    }

    // Resetting the flag to false after scrolling lets the next true count as a change of key; if
    // it stayed true, later requests would not restart the effect.
    LaunchedEffect(resetScope.value) {
        if (resetScope.value == true) {
            lazyListState.animateScrollToItem(0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    // A null mainColor becomes black, and a string parseColor rejects is caught and also gives
    // black.
    val channelBackgroundColor =
        try {
            Color(
                parseColor(
                    channel.mainColor ?: "#000000"
                )
            )
        } catch (e: Exception) {
            Color.Black
        }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
    ) {

        // Below 300dp of width the image fills the height, otherwise it fills the width.
        val contentScale = if (maxWidth < 300.dp) ContentScale.FillHeight else ContentScale.FillWidth

        val content = item?.content ?: emptyList()

        LazyColumn(
            modifier = modifier
                .fillMaxWidth()
                .background(Color.White),
            state = lazyListState
        ) {
            item {
                // The header is square-ish, with its height clamped to the range 300dp to 400dp: a
                // 250dp width gives 300dp, 360dp gives 360dp and 480dp gives 400dp.
                val headerHeight =
                    if (maxWidth < 300.dp) {
                        300.dp
                    } else if (maxWidth > 400.dp) {
                        400.dp
                    } else {
                        maxWidth
                    }

                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(headerHeight)
                        .padding(bottom = 10.dp)
                        .background(channelBackgroundColor)
                ) {
                    // Width and height both come from headerHeight, so the resize target is
                    // square: 360dp at density 3 gives 1080 by 1080 pixels.
                    val maxWidthPx = with(density) { headerHeight.roundToPx() }
                    val maxHeightPx = with(density) { headerHeight.roundToPx() }

                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(
                                localRadioBg?.toUri()?.let { uri ->
                                    uri.resizeImage(maxWidthPx, maxHeightPx)
                                }
                            )
                            .crossfade(300)
                            .build(),
                        contentDescription = "background",
                        modifier = modifier
                            .fillMaxWidth(),
                        contentScale = contentScale,
                    )

                    // The schedule map is keyed by channel id and may have no entry for this
                    // channel.
                    val channelSchedule = programGuide[id]

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .statusBarsPadding(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The logo is requested with the given quality query so that the header
                        // loads a 120-pixel-high variant.
                        val secondImageUrl = channel.getImageUrl(RadioChannelImageType.LOGO_PRIMARY, quality = "?h=120")

                        // Fallbacks are used when data is missing: metaContentId becomes -1
                        // without media, and lastPlayedId becomes -1 unless the last played
                        // element is radio metadata, so it matches no channel.
                        HomeCarouselItem(
                            modifier = Modifier
                                .fillMaxWidth(),
                            title = imagesRadioMedia?.title ?: "",
                            subtitle = imagesRadioMedia?.subtitle ?: "",
                            channelLogo = secondImageUrl,
                            image = imagesRadioMedia?.imageUrl ?: "",
                            type = imagesRadioMedia?.type ?: "",
                            metaContentId = imagesRadioMedia?.metaContentId?.toInt() ?: -1,
                            channelColor = channelBackgroundColor,
                            onClickImage = {
                                viewModel.playFromMediaId("radio-$id")
                            },
                            channelId = id,
                            musicId = imagesRadioMedia?.musicId ?: "",
                            currentPage = currentPage,
                            lastPlayedId = (playerMetadata as? RadioPlayableMetadata)?.channelId ?: -1,
                            playingState = playbackState,
                            scheduleElement = channelSchedule,
                            scrollBackward = scrollBackward,
                            scrollForward = scrollForward
                        )
                    }
                }
            }

            // With a null item the content is empty, and only the header is shown.
            items(content.size) { index ->
                val currentItem = content[index]

                // Each layout gets the active stream address, playback state and position, and
                // podcast maps, so it can mark whichever of its entries is playing; a null
                // progress map becomes an empty map.
                DynamicLayout(
                    homeContent = currentItem,
                    color = channelBackgroundColor,
                    contentCallbacks = contentCallbacks,
                    activeUrl = playerMetadata?.stream ?: "",
                    nowPlaying = nowPlaying,
                    playingState = playbackState,
                    currentPosition = nowPlayingPosition,
                    screenWidth = screenSize,
                    episodeProgress = podcastProgress ?: emptyMap(),
                    episodeCompleted = podcastCompleted
                )
            }
        }
    }
}
