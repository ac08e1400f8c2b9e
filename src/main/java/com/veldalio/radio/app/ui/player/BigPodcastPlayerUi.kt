/*
 * Draws a full-screen podcast player for the current item: a cropped background image, a top bar,
 * square cover art, a tappable title block, a seek slider with elapsed and remaining time, and
 * play controls. The screen reads state from PlayerDataViewModel and draws only when the current
 * mini-player data is a DataStreamOutputUnWired. The slider's upper bound comes from
 * calculateMaxValue, which uses the playback state's duration only when it is larger than the
 * item's own maximum. While the user drags, the seek bar sends values and drag or press state to
 * the view model, and it seeks through the music service connection only when the gesture ends.
 */
package com.veldalio.radio.app.ui.player

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.fragment.app.FragmentManager
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.main.podcast.fromSecondsToFormattedString
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.theme.LANThemeMaterialsSize
import com.veldalio.radio.app.ui.theme.bottomPlayControlsPadding
import com.veldalio.radio.app.ui.theme.podcastBackgroundColor
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputUnWired
import timber.log.Timber

@Composable
fun BigPodcastPlayerScreen(
    fragmentManager: FragmentManager? = null,
    viewModel: PlayerDataViewModel? = null,
    mediaRouterViewModel: MediaRouterViewModel,
    onNavigateToEpisode: (id: Int) -> Unit,
    onSleepTimerClick: () -> Unit,
    onClose: () -> Unit
) {
    // Each read is a null-safe chain, so with no view model all three values are null and the type
    // check below draws nothing.
    val miniPlayerData = viewModel?.currentDataMiniPlayer?.collectAsState()?.value
    val playbackState = viewModel?.musicServiceConnection?.playbackState?.collectAsState()
    val backgroundImage = viewModel?.getPodcastBackground?.collectAsState()?.value

    // Screen height in dp, passed later to bottomPlayControlsPadding to set the controls' bottom
    // margin.
    val heightInDp = LocalConfiguration.current.screenHeightDp

    // The smart cast gives the body access to imageUrl, episodeId, title, subtitle and
    // maxDuration. Null or any other data type leaves the screen empty.
    if (miniPlayerData is DataStreamOutputUnWired) {
        Timber.i(
            "miniPlayerDataTBLAT: ${miniPlayerData.title}, ${miniPlayerData.subtitle}, ${
                miniPlayerData.maxDuration
            }"
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(podcastBackgroundColor)
        ) {
            // Drawn first inside the Box, so the ConstraintLayout below paints on top of it.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(backgroundImage)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            ConstraintLayout(
                modifier = Modifier
                    .statusBarsPadding()
                    .fillMaxSize()
            ) {
                // The layout chains upward from the bottom: controls sit on the parent bottom, the
                // seek bar sits above the controls, the title sits above the seek bar, and the
                // image fills the gap between the top bar and the title.
                val (topComponent, imageComponent, titleComponent, controlsComponent, seekComponent) = createRefs()

                BigPlayerTopComponent(
                    modifier = Modifier.constrainAs(topComponent) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        width = Dimension.matchParent
                    },
                    fragmentManager = fragmentManager,
                    mediaRouterViewModel = mediaRouterViewModel,
                    onClick = { onClose() },

                    )

                BigPlayerPodcastImageComponent(
                    modifier = Modifier.constrainAs(imageComponent) {
                        bottom.linkTo(titleComponent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        top.linkTo(topComponent.bottom)
                        // fillToConstraints gives the image only the height left over by the other
                        // components, so the cover shrinks on short screens instead of pushing the
                        // controls off-screen.
                        height = Dimension.fillToConstraints
                    },
                    image = miniPlayerData.imageUrl
                )

                // The clickable modifier on this text box opens the episode using the current
                // item's episodeId.
                BigPlayerTextBox(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .constrainAs(titleComponent) {
                            bottom.linkTo(seekComponent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }
                        .clickable { onNavigateToEpisode(miniPlayerData.episodeId) },
                    title = miniPlayerData.title,
                    subtitle = miniPlayerData.subtitle
                )


                // The range starts at 0. Later steps divide by 1000 for display and pass values to
                // seekTo, so the slider values are handled as milliseconds.
                BigPlayerPodcastSeekBar(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .constrainAs(seekComponent) {
                            bottom.linkTo(controlsComponent.top)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            width = Dimension.percent(0.9f)
                        },
                    position = 0f,
                    max = calculateMaxValue(playbackState?.value?.duration, miniPlayerData.maxDuration),
                    musicServiceConnection = viewModel?.musicServiceConnection,
                    viewModel = viewModel
                )
                // Derived from screen height, so the gap under the controls changes with the
                // device.
                val controlsPadding = bottomPlayControlsPadding(heightInDp)
                BigPlayerPlayControllerComponent(
                    modifier = Modifier.constrainAs(controlsComponent) {
                        bottom.linkTo(parent.bottom, controlsPadding)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                    model = viewModel,
                    false,
                    onSleepTimerClick = onSleepTimerClick
                )

            }

        }

    }
}

/**
 * Returns the larger of the two values, taking the playback duration only when it is non-null and
 * strictly larger. For example, (300000, 250000) gives 300000f, (200000, 250000) gives 250000f,
 * and (null, 250000) gives 250000f.
 */
fun calculateMaxValue(maxValue: Long?, defaultItemPosition: Long): Float {
    return if (maxValue != null && defaultItemPosition < maxValue)
        maxValue.toFloat()
    else defaultItemPosition.toFloat()
}

/**
 * Centers a square cover image inside the given modifier. Its side is the smaller of 80% of the
 * width and the available height, and it asks resizeImage for an image of that pixel width.
 */
@Composable
fun BigPlayerPodcastImageComponent(
    modifier: Modifier = Modifier,
    image: String
) {
    val density = LocalDensity.current

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(0.8f),
            contentAlignment = Alignment.Center
        ) {
            // The square's side is the smaller bound. For example, a width limit of 320dp and a
            // height limit of 280dp give 280dp.
            val imageSize = maxWidth.coerceAtMost(maxHeight)
            // Converts the side to pixels for the resize request. At density 2.75, 280dp gives
            // 770px, so the fetched image matches its on-screen size.
            val imageSizePx = with(density) { imageSize.roundToPx() }

            BigPlayerImage(
                modifier = Modifier
                    .width(imageSize)
                    .clip(RoundedCornerShape(LANThemeMaterialsSize.roundedCornerSize))
                    .background(Color.White),
                image = Uri.parse(image).resizeImage(width = imageSizePx)
            )


        }
    }

}

/**
 * Shows a slider bound to the view model's sliderPosition, plus elapsed and remaining time labels.
 * It reports drag and press state to the view model and seeks once a gesture finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BigPlayerPodcastSeekBar(
    modifier: Modifier = Modifier,
    position: Float = 0f,
    max: Float,
    musicServiceConnection: NewMusicServiceConnection? = null,
    viewModel: PlayerDataViewModel? = null,
) {
    // The LiveData value is truncated to Int, so any fractional position is dropped before
    // display.
    val sliderPosition = viewModel?.sliderPosition?.observeAsState()
    val sliderPosValue = sliderPosition?.value?.toInt()

    Timber.i("SliderPosValue: $sliderPosValue")
    // Created once with no key, so it holds only the first observed position. After that, only
    // onValueChange updates it, and onValueChangeFinished sends its value to seekTo.
    val sliderValue = remember { mutableStateOf(sliderPosValue) }

    val interactionSource = remember { MutableInteractionSource() }
    // Both flags come from the interactionSource passed to the Slider, so they follow the user's
    // touch on that slider.
    val dragged = interactionSource.collectIsDraggedAsState().value
    val pressed = interactionSource.collectIsPressedAsState().value


    // Re-runs each time dragged changes, so the view model sees true when a drag starts and false
    // when it ends.
    LaunchedEffect(key1 = dragged ) {
        viewModel?.setDraggingState(dragged)
    }

    // Same pattern for presses: each change of pressed is forwarded through setClickState.
    LaunchedEffect(key1 = pressed ) {
        viewModel?.setClickState(pressed)
    }


    Column(modifier = modifier) {

        // The thumb follows the view model's value, not the local state, so it moves only as
        // setSliderValue updates sliderPosition. If max is not above position, the range becomes
        // position..position+1 so it is never empty; for example, max 0 gives 0..1.
        Slider(
            value = sliderPosValue?.toFloat() ?: 0f,
            onValueChange = {
                viewModel?.setSliderValue(it)
                sliderValue.value = it.toInt()

            },
            modifier = Modifier.fillMaxWidth(),
            onValueChangeFinished = {
                Timber.i("SliderFinished: $sliderPosValue, $sliderValue")
                sliderValue.value?.toLong()?.let { musicServiceConnection?.seekTo(it) }
            },
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                activeTickColor = Color.White,
                inactiveTrackColor = Color.White,
                inactiveTickColor = Color.White
            ),
            valueRange = position..(if (max > position) max else position + 1),
            thumb = {
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .background(Color.White, CircleShape)
                )
            },
            track = { sliderState ->
                SliderDefaults.Track(sliderState = sliderState)
            },
            interactionSource = interactionSource,
        )

        // The elapsed time is on the left and the remaining time, prefixed with "-", is on the
        // right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // For max 180000 and position 45000, elapsed is 45 seconds and remaining is 180 - 45 =
            // 135 seconds. In the remaining-time value, sliderPosValue / 1000 is integer division,
            // so sub-second parts are dropped.
            if (sliderPosValue != null) {
                Text(
                    text = fromSecondsToFormattedString((sliderPosValue / 1000f)),
                    color = Color.White
                )
                Text(
                    text = "-" + fromSecondsToFormattedString(((max / 1000) - (sliderPosValue / 1000))),
                    color = Color.White
                )
            } else {
                // With no observed position, elapsed shows 0 and remaining shows the full length
                // from max.
                Text(
                    text = fromSecondsToFormattedString(0),
                    color = Color.White
                )
                Text(
                    text = "-" + fromSecondsToFormattedString(((max / 1000) - (0 / 1000))),
                    color = Color.White
                )
            }

        }
    }


}
