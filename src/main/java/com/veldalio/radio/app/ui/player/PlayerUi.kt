/*
 * Renders the player UI in Compose: a mini player bar and building blocks for a larger player
 * view. MiniPlayer collects the view model's current-item and playback-state StateFlows, then lays
 * out an image, a title and subtitle, a cast route button and a play/pause button in one
 * ConstraintLayout. Taps on play/pause go back through viewModel.musicServiceConnection.
 * BigPlayerTopComponent, BigPlayerTextBox and BigPlayerImage are standalone pieces that take plain
 * strings. MiniPlayerRadioPlayPauseButton chooses between the pause and play callbacks from the
 * playback state.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.fragment.app.FragmentManager
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.ui.player.cast.MediaRouterButton
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.theme.LANThemeMaterialsSize
import com.veldalio.radio.app.ui.theme.bigPlayerTypography
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import timber.log.Timber

/**
 * Passes every argument through unchanged to MiniPlayer, so the two composables take the same
 * inputs.
 */
@Composable
fun PlayerLogicScreen(
    viewModel: PlayerDataViewModel,
    mediaRouterViewModel: MediaRouterViewModel,
    miniPlayerAlpha: Float,
    fragmentManager: FragmentManager
) {
    MiniPlayer(viewModel, mediaRouterViewModel, miniPlayerAlpha, fragmentManager)
}

@Composable
fun MiniPlayer(viewModel: PlayerDataViewModel,
               mediaRouterViewModel: MediaRouterViewModel,
               miniPlayerAlpha: Float,
               fragmentManager: FragmentManager
) {
    // collectAsState subscribes for as long as this composable is in the composition, and each new
    // emission recomposes MiniPlayer with the latest value.
    val miniPlayerData = viewModel.currentDataMiniPlayer.collectAsState().value
    val playbackState = viewModel.playbackState.collectAsState().value
    // Radio streams show their station icon instead of the item image
    val miniPlayerImage = if (miniPlayerData is DataStreamOutputRadio) miniPlayerData.icon else miniPlayerData.imageUrl

    ConstraintLayout(
        modifier = Modifier.fillMaxSize()
    ) {
        // Constraints may refer to refs whose composables are declared later. The row runs image
        // at start, then text, then router, then play button at the end.
        val (image, textColumn, playButton, router) = createRefs()

        // aspectRatio(1f) keeps the image square and vertically centred between the parent's top
        // and bottom, with 15dp of padding inside that square.
        PlayerScaledImage(
            modifier = Modifier
                .constrainAs(image) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
                .aspectRatio(1f)
                .padding(15.dp),
            imageUrl = miniPlayerImage
        )

        Column(
            Modifier.constrainAs(textColumn) {
                start.linkTo(image.end)
                end.linkTo(router.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                // fillToConstraints sets the column's width to the gap between the image's end and
                // the router's start, so long text is clipped in that gap instead of overlapping
                // the buttons.
                width = Dimension.fillToConstraints
            },
            Arrangement.Center,
            Alignment.Start
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 5.dp),
                text = miniPlayerData.title,
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.SansSerif,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )

            // softWrap = false keeps the subtitle on one line so it can overflow horizontally, and
            // basicMarquee with Int.MAX_VALUE iterations then keeps scrolling it for as long as it
            // overflows.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .basicMarquee(iterations = Int.MAX_VALUE),
                text = miniPlayerData.subtitle,
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.SansSerif,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }

        MediaRouterButton(
            Modifier
                .constrainAs(router) {
                    end.linkTo(playButton.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            fragmentManager,
            mediaRouterViewModel, Color.Black
        )
        // Runs on every recomposition of this layout, so it logs the current alpha each time
        // MiniPlayer recomposes.
        Timber.i("AlphaForButtonLetsee: $miniPlayerAlpha")

        // Both callbacks check that alpha is above zero. At 0f taps are dropped, while any visible
        // value such as 0.01f still forwards to pause or play.
        PlayerRadioPlayPauseButton(
            modifier = Modifier
                .constrainAs(playButton) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            state = playbackState.state,
            playWhenReady = playbackState.playWhenReady,
            size = 48.dp,
            color = Color(android.graphics.Color.parseColor("#c6168d")),
            onPause = {
                // Ignore clicks while the mini player is hidden
                if (miniPlayerAlpha > 0f) viewModel.musicServiceConnection.pause()
            },
            onPlay = {
                if (miniPlayerAlpha > 0f) viewModel.musicServiceConnection.play()
            }
        )
    }
}

@Composable
fun PlayerScaledImage(
    modifier: Modifier = Modifier,
    imageUrl: String
) {
    // The request is built with the composition's LocalContext. FillHeight scales the image to the
    // slot's height while keeping its aspect ratio, so a wide image can overflow the square's
    // width.
    AsyncImage(
        ImageRequest
            .Builder(LocalContext.current)
            .data(imageUrl)
            .build(),
        contentDescription = "player image",
        modifier = modifier,
        contentScale = ContentScale.FillHeight
    )
}

@Composable
fun BigPlayerTopComponent(
    modifier: Modifier = Modifier,
    fragmentManager: FragmentManager?,
    mediaRouterViewModel: MediaRouterViewModel,
    title: String? = null,
    onClick: () -> Unit
) {
    // height() fixes the layout's height first, so the 0.9 fraction afterwards only narrows the
    // width, to 90% of the space available.
    ConstraintLayout(
        modifier
            .height(LANThemeMaterialsSize.imageOverlayHeight)
            .fillMaxSize(0.9F)
    ) {
        val (button, titleText, mediaRouter) = createRefs()
        // Forwards taps to the caller's onClick and sits vertically centred at the start of the
        // bar.
        IconButton(
            modifier = Modifier
                .constrainAs(button) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            onClick = { onClick() }
        ) { }

        // When title is null no Text is composed and the titleText ref stays unused. The button
        // and the media route button are still placed.
        if (title != null) {
            Text(
                modifier = Modifier
                    .constrainAs(titleText) {
                        start.linkTo(button.end)
                        end.linkTo(mediaRouter.start)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.fillToConstraints
                    },
                text = title,
                overflow = TextOverflow.Ellipsis,

                softWrap = false,
                maxLines = 1,
                style = bigPlayerTypography.h3
            )
        }

        // fragmentManager is nullable here and is passed as it is, so MediaRouterButton must
        // accept a null manager.
        MediaRouterButton(
            modifier = Modifier
                .constrainAs(mediaRouter) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            manager = fragmentManager,
            mediaRouterViewModel = mediaRouterViewModel
        )
    }
}

@Composable
fun BigPlayerTextBox(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String
) {
    // Title and subtitle are each held to a single line with an ellipsis, so the box's height
    // stays the same however long the text is.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = title,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = bigPlayerTypography.h2,
        )
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = subtitle,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = bigPlayerTypography.subtitle1
        )
    }
}

@Composable
fun BigPlayerImage(
    modifier: Modifier = Modifier,
    image: String,
    subtitle: String? = null
) {
    // The Box centres its content, and the image inside fills its width as a square whose picture
    // is scaled to that width.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The empty loading slot shows nothing until the image arrives, so the square stays blank
        // while it loads.
        SubcomposeAsyncImage(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1F),
            model = ImageRequest.Builder(LocalContext.current)
                .data(image)
                .build(),
            contentScale = ContentScale.FillWidth,
            contentDescription = "bildet på lufta",
            loading = { }
        )
    }
}

@Composable
fun MiniPlayerRadioPlayPauseButton(
    modifier: Modifier = Modifier,
    state: PlaybackState?,
    onPause: () -> Unit,
    onPlay: () -> Unit
) {
    // State 3 together with playWhenReady, or state 2, gets the pause callback, and everything
    // else gets play. For example, state 3 with playWhenReady false fails the first test, is not
    // 2, and so calls onPlay. A null state also calls onPlay.
    if(state != null && state.state == 3 && state.playWhenReady) {
        IconButton({ onPause() }, modifier = modifier) {
        }
    } else if ((state != null && state.state == 2)) {
        IconButton({ onPause() }, modifier = modifier) {
        }
    } else {
        IconButton({ onPlay() }, modifier = modifier) {
        }
    }

}
