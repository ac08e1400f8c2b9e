/*
 * Draws the full-screen radio player for the current stream. BigPlayerRadioScreen collects the
 * view model's flows and starts loadBigPlayerBackground, which writes into a remembered background
 * string. It paints that image over the channel's colour and hands a ConstraintLayout scope to
 * BigPlayerRadioScreenContent. That function places the top bar, the artwork card, the text box
 * and the control row. The control row chains five buttons (sleep timer, previous, play/pause,
 * next and speed) and sends clicks to the view model or its music service connection. Nothing is
 * drawn unless the current mini-player data is a DataStreamOutputRadio.
 */
package com.veldalio.radio.app.ui.player

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Visibility
import androidx.fragment.app.FragmentManager
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.veldalio.radio.app.ui.theme.bottomPlayControlsPadding
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.main.player.big_player.podcast.getNextSpeed
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.theme.LANThemeMaterialsSize
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import java.util.Locale
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * When viewModel is null, every collected value is null, so the type check below fails and the
 * screen stays empty.
 */
@Composable
fun BigPlayerRadioScreen(
    fragmentManager: FragmentManager? = null,
    viewModel: PlayerDataViewModel? = null,
    mediaRouterViewModel: MediaRouterViewModel,
    onSleepTimerClick: () -> Unit,
    onClose: () -> Unit,
) {
    val currentDataMiniPlayer = viewModel?.currentDataMiniPlayer?.collectAsState()?.value
    val currentPlayer = viewModel?.currentPlayer?.collectAsState()?.value
    // Splits the media ID on "-", so "a-b" gives ["a", "b"]. It is null when there is no current
    // player. A fresh list is built on every recomposition, but LaunchedEffect compares its keys
    // with equals, so an equal list does not restart the effect.
    val currentActiveMediaId = currentPlayer?.mediaId?.split("-")
    val channels = viewModel?.channels?.collectAsState()?.value
    // Screen height in dp as an Int. It is passed down as imageHeightDp to the layout helpers and
    // to bottomPlayControlsPadding.
    val imageHeightDp = LocalConfiguration.current.screenHeightDp
    // Remembered across recompositions and written by loadBigPlayerBackground. The image request
    // below reads it, so a new value recomposes the background image.
    val background = remember { mutableStateOf("") }
    val density = LocalDensity.current

    if (currentDataMiniPlayer is DataStreamOutputRadio) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The box's maximum size in pixels, given to the loader so the background can be
            // fetched at the size it is drawn.
            val imageWidthPixel = with(density) { maxWidth.roundToPx() }
            val imageHeightPixel = with(density) { maxHeight.roundToPx() }

            // Restarts only when the channel list or the split media ID changes. The pixel sizes
            // are read when the effect starts but are not keys.
            LaunchedEffect(channels, currentActiveMediaId) {
                loadBigPlayerBackground(currentActiveMediaId, channels, background, imageHeightPixel, imageWidthPixel)
            }

            val context = LocalContext.current
            val imageRequestBuilder = ImageRequest.Builder(context).data(background.value)

            // A null channel list returns from the BoxWithConstraints block, so neither the
            // background nor the content is drawn. The effect above has already been launched by
            // then.
            channels ?: return@BoxWithConstraints
            // Looks up the channel whose id matches the stream's channelId and parses its
            // mainColor with android.graphics.Color.parseColor. That method accepts strings such
            // as "#FF0000" and throws on a string it cannot read.
            val tint = channels.find { it.id == currentDataMiniPlayer.channelId }?.mainColor?.let {
                Color(android.graphics.Color.parseColor(it))
            }
            // The background image appears only when a matching channel has a colour. The tint
            // fills the area behind the image until it loads.
            if (tint != null) {
                AsyncImage(
                    model = imageRequestBuilder.build(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = tint),
                    contentScale = ContentScale.Crop
                )
            }

            // Declared after the image, so the player content draws on top of the background.
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                BigPlayerRadioScreenContent(
                    scope = this,
                    manager = fragmentManager,
                    mediaRouterViewModel = mediaRouterViewModel,
                    onClose = onClose,
                    imageHeightDp = imageHeightDp,
                    currentDataMiniPlayer = currentDataMiniPlayer,
                    model = viewModel,
                    onSleepTimerClick = onSleepTimerClick
                )
            }
        }
    }
}


/**
 * Fits a square artwork under a fixed-height overlay inside a box that takes 80% of the available
 * width.
 */
@Composable
fun BigPlayerRadioImageComponent(
    modifier: Modifier = Modifier,
    image: String,
    logo: String,
    title: String,
    subtitle: String,
) {
    val density = LocalDensity.current

    Box(
        modifier = modifier, contentAlignment = Alignment.Center
    ) {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(.8f),
            contentAlignment = Alignment.Center,
        ) {
            // Chooses the smaller of the width and the height left after the overlay, so the
            // overlay and the square image fit together. For example, with 300dp by 400dp and a
            // 60dp overlay, 300 is compared with 340, so the width is 300dp.
            val minScreenSize = if (maxWidth <= (maxHeight - LANThemeMaterialsSize.imageOverlayHeight)) {
                maxWidth
            } else {
                (maxHeight - LANThemeMaterialsSize.imageOverlayHeight)
            }
            // The chosen width in pixels goes to resizeImage, so the artwork is requested at its
            // drawn width.
            val imageWidthPixel = with(density) { minScreenSize.roundToPx() }
            Column(
                modifier = Modifier
                    .width(minScreenSize)
            ) {
                BigPlayerRadioImageOverlayComponent(logo, title, subtitle)
                val roundCorner = LANThemeMaterialsSize.roundedCornerSize
                // Only the bottom corners are rounded. The overlay rounds only its top corners, so
                // the two join into one card.
                BigPlayerImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(
                            RoundedCornerShape(
                                bottomStart = roundCorner,
                                bottomEnd = roundCorner
                            )
                        )
                        .background(Color.White),
                    image = Uri.parse(image).resizeImage(null, imageWidthPixel)
                )
            }

        }
    }
}


/**
 * Forwards to the base control row. isRadio defaults to true, which gives the channel-skip icons.
 */
@Composable
fun BigPlayerPlayControllerComponent(
    modifier: Modifier = Modifier,
    model: PlayerDataViewModel?,
    isRadio: Boolean = true,
    onSleepTimerClick: () -> Unit
) {
    val speed = remember { mutableStateOf("1.0x") }
    val playbackState = model?.currentPlaybackState?.collectAsState()?.value

    val podcastSize = LocalConfiguration.current.screenWidthDp
    Timber.i("podcastSize: " + podcastSize + " / " + LocalConfiguration.current.screenHeightDp)

    LaunchedEffect(playbackState) {
        val currentSpeed = speed.value.dropLast(1).toFloat()
        if (playbackState != null && playbackState.playbackSpeed != currentSpeed) {
            val newSpeed = "${playbackState.playbackSpeed}x"
            val nextSpeed = getNextSpeed(newSpeed)
            speed.value = "${nextSpeed}x"
        }
    }
    BigPlayerPlayControllerBaseComponent(modifier, model, isRadio, onSleepTimerClick)
}

/**
 * Lays out the control row. The speed label here starts at "1.0x" and is advanced by the speed
 * button's clicks.
 */
@Composable
fun BigPlayerPlayControllerBaseComponent(
    modifier: Modifier = Modifier,
    viewModel: PlayerDataViewModel? = null,
    isRadio: Boolean,
    onSleepTimerClick: () -> Unit,
) {
    val playbackState = viewModel?.currentPlaybackState?.collectAsState()?.value
    val scope = rememberCoroutineScope()
    val speed = remember { mutableStateOf("1.0x") }

    val sleepTimer = viewModel?.sleepTimer?.collectAsState()?.value
    ConstraintLayout(modifier = modifier) {
        val (
            sleepTimerRef,
            prevRef,
            playPauseRef,
            nextRef,
            speedRew
        ) = createRefs()
        // The chain spreads the five refs across the parent's width. Each child constrains itself
        // only vertically, so its horizontal position comes from the chain.
        createHorizontalChain(sleepTimerRef, prevRef, playPauseRef, nextRef, speedRew)

        Box(
            modifier = Modifier.constrainAs(sleepTimerRef) {
                centerVerticallyTo(parent)
            },
            contentAlignment = Alignment.CenterEnd
        ) {
            // A null or zero timer shows the bedtime icon. Any other value shows the timer as
            // text. Both open the sleep timer through the same callback.
            if (sleepTimer == null || sleepTimer == 0L) {
                BigPlayerSeekingButton(
                    modifier = Modifier.padding(end = 5.dp),
                    isRadio = isRadio,
                    icon = Icons.Outlined.Bedtime,
                    iconSize = 36.dp,
                    contentDescription = "innsovningstimer",
                    onClick = { onSleepTimerClick() }
                )
            } else {
                TextButton(
                    onClick = { onSleepTimerClick() }
                ) {
                    // For example, 125000 ms is shown as "02:05".
                    Text(text = formatMillisecondsToMMSS(sleepTimer), color = Color.White)
                }
            }
        }
        // BigPlayerSeekingButton passes its isRadio value back in the click. seekPrevious runs in
        // a coroutine from the remembered composition scope, which is cancelled when this row
        // leaves composition.
        BigPlayerSeekingButton(
            modifier = Modifier.constrainAs(prevRef) {
                centerVerticallyTo(parent)
            },
            isRadio = isRadio,
            icon = if (isRadio) Icons.Default.SkipPrevious else Icons.Default.Replay10,
            contentDescription = if (isRadio) "forrige radio kanal" else "replay 10 sekunder",
            onClick = { radio ->
                scope.launch {
                    viewModel?.seekPrevious(radio)
                }
            }
        )

        // Receives the raw state number and playWhenReady. The button picks its icon from these
        // and calls pause or play on the service connection.
        PlayerRadioPlayPauseButton(
            modifier = Modifier.constrainAs(playPauseRef) {
                centerVerticallyTo(parent)
            },
            state = playbackState?.state,
            playWhenReady = playbackState?.playWhenReady,
            onPause = { viewModel?.musicServiceConnection?.pause() },
            onPlay = { viewModel?.musicServiceConnection?.play() },
        )

        BigPlayerSeekingButton(
            modifier = Modifier.constrainAs(nextRef) {
                centerVerticallyTo(parent)
            },
            isRadio = isRadio,
            icon = if (isRadio) Icons.Default.SkipNext else Icons.Default.Forward10,
            contentDescription = if (isRadio) "neste radio kanal" else "framover 10 sekunder",
            onClick = { radio ->
                scope.launch {
                    viewModel?.seekNext(radio)
                }
            }
        )

        // The speed button stays in the chain even for radio. Invisible keeps its space, so the
        // other buttons do not shift, and enabled is false, so it cannot be clicked.
        Box(
            modifier = Modifier.constrainAs(speedRew) {
                centerVerticallyTo(parent)
                visibility = if (isRadio) Visibility.Invisible else Visibility.Visible
            },
            contentAlignment = Alignment.CenterStart
        ) {
            // getNextSpeed computes the next speed from the current label. The result is stored as
            // "<speed>x" and sent to the service connection.
            TextButton(
                onClick = {
                    val nextSpeed = getNextSpeed(speed.value)
                    speed.value = "${nextSpeed}x"
                    viewModel?.musicServiceConnection?.setPlaybackSpeed(nextSpeed)
                },
                enabled = !isRadio,
                colors = ButtonDefaults.textButtonColors(contentColor = Color.White)
            ) {
                Text(text = speed.value)
            }
        }
    }
}

/**
 * Integer division drops the milliseconds. For example, 59999 gives "00:59", and 3725000 ms is
 * 3725 s, which gives 1 hour, (125 / 60) = 2 minutes and 5 seconds, or "1:02:05". Hours appear
 * only when at least one whole hour remains.
 */
internal fun formatMillisecondsToMMSS(milliseconds: Long): String {
    val totalSeconds = milliseconds / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    return if (hours == 0L) {
        // The digits are formatted with the "nb" locale, whatever the device's own locale is.
        String.format(Locale.forLanguageTag("nb"), "%02d:%02d", minutes, seconds)
    } else {
        String.format(Locale.forLanguageTag("nb"), "%d:%02d:%02d", hours, minutes, seconds)
    }
}

/**
 * Sends its own isRadio back through onClick, so one handler can choose between a channel skip and
 * a 10-second seek.
 */
@Composable
fun BigPlayerSeekingButton(
    modifier: Modifier = Modifier,
    isRadio: Boolean,
    icon: ImageVector,
    iconSize: Dp = 48.dp,
    contentDescription: String,
    onClick: (isRadio: Boolean) -> Unit
) {
    IconButton(
        onClick = {
            onClick(isRadio)
        },
        modifier = modifier
    ) {
        // requiredSize keeps the icon at iconSize even when the IconButton's constraints are
        // smaller.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.requiredSize(iconSize),
            tint = Color.White
        )
    }
}

/**
 * Chooses between three buttons from state and playWhenReady. State 3 with playWhenReady shows
 * pause. State 2 with playWhenReady shows a spinner that also pauses. Every other combination,
 * including null values, shows play.
 */
@Composable
fun PlayerRadioPlayPauseButton(
    modifier: Modifier = Modifier,
    state: Int?,
    playWhenReady: Boolean?,
    size: Dp = 66.dp,
    color: Color = Color.White,
    onPause: () -> Unit,
    onPlay: () -> Unit
) {
    if (state == 3 && playWhenReady == true) {
        IconButton(onClick = { onPause() }, modifier = modifier.size(size)) {
            Icon(
                imageVector = Icons.Default.PauseCircle,
                contentDescription = "spill av",
                modifier = Modifier.size(size),
                tint = color
            )
        }
    } else if ((state == 2 && playWhenReady == true)) {
        IconButton(onClick = { onPause() }, modifier = modifier.size(size)) {
            Box(contentAlignment = Alignment.Center) {
                // The filled circle is drawn only for a colour other than white, so the white
                // spinner stays visible against it. With the default white, only the spinner
                // shows.
                if (color != Color.White) {
                    Icon(
                        imageVector = Icons.Default.Circle,
                        contentDescription = "Bakgrunn",
                        modifier = Modifier.size(size),
                        tint = color
                    )
                }

                // The spinner is 60% of the button size inside 5dp padding. With the default 66dp,
                // the outer size is 39.6dp.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(size * .6f)
                        .padding(5.dp), color = Color.White, strokeWidth = 3.dp
                )
            }
        }
    } else {
        IconButton(onClick = { onPlay() }, modifier = modifier.size(size)) {
            Icon(
                imageVector = Icons.Default.PlayCircle,
                contentDescription = "spill av",
                modifier = Modifier.size(size),
                tint = color
            )
        }
    }
}


/**
 * A fixed-height white header with rounded top corners. It shows a square logo and then a bold
 * title over a subtitle. Each text line is cut to one line with an ellipsis.
 */
@Composable
fun BigPlayerRadioImageOverlayComponent(
    logo: String, title: String, subtitle: String
) {
    val roundCorner = LANThemeMaterialsSize.roundedCornerSize
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .height(LANThemeMaterialsSize.imageOverlayHeight)
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    topStart = roundCorner,
                    topEnd = roundCorner,
                )
            )
            .background(Color.White)
    ) {
        Row(Modifier
            .fillMaxWidth()
            .padding(5.dp)) {
            // fillMaxHeight comes before aspectRatio, so the logo becomes a square as tall as the
            // row minus its padding.
            SubcomposeAsyncImage(
                model = ImageRequest.Builder(context)
                    .data(logo)
                    .build(),
                contentDescription = "ikon",
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(5.dp)
                    .aspectRatio(1f),
                contentScale = ContentScale.FillHeight
            )
            Spacer(Modifier.width(5.dp))
            // fillMaxSize lets the text column take all the width left after the logo and the
            // spacer.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center
            ) {

                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = title,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Text(
                    text = subtitle,
                    modifier = Modifier.fillMaxWidth(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

            }
        }
    }
}


/**
 * Two previews render the overlay at tablet and phone sizes with an empty logo.
 */
@Preview(
    name = "tablet radio player",
    showBackground = true,
    showSystemUi = true,
    widthDp = 1280,
    heightDp = 864
)
@Preview(
    name = "mobil Radio Player",
    showBackground = true,
    showSystemUi = true,
    widthDp = 864,
    heightDp = 1800
)
@Composable
fun BigPlayerRadioImageOverlayComponentPreview() {
    BigPlayerRadioImageOverlayComponent("", "NRJ", "Morgenshow på NRJ")
}

/**
 * Lays out the header, artwork, title and play controls of the big radio player inside [scope].
 */
@Composable
fun BigPlayerRadioScreenContent(
    scope: ConstraintLayoutScope,
    manager: FragmentManager?,
    mediaRouterViewModel: MediaRouterViewModel,
    onClose: () -> Unit,
    imageHeightDp: Int,
    currentDataMiniPlayer: DataStreamOutputRadio,
    model: PlayerDataViewModel?,
    onSleepTimerClick: () -> Unit,
) {
    // createRefs and constrainAs need the ConstraintLayoutScope as their receiver, so the layout
    // is built inside with(scope).
    with(scope) {
        val (headerRef, imageRef, titleRef, controllerRef) = createRefs()

        // statusBarsPadding comes before constrainAs, so the header's content starts below the
        // status bar.
        BigPlayerTopComponent(
            modifier = Modifier
                .statusBarsPadding()
                .constrainAs(headerRef) { ConstrainTopStartEnd(this) },
            fragmentManager = manager,
            mediaRouterViewModel = mediaRouterViewModel,
            onClick = { onClose() }
        )

        BigPlayerRadioImageComponent(
            modifier = Modifier.constrainAs(imageRef) {
                // ConstrainBetweenImageAndTextBox returns a constraint block, which is then called
                // with this ConstrainScope. The text box and the controller use the same pattern.
                ConstrainBetweenImageAndTextBox(headerRef, titleRef, imageHeightDp)(this)
            },
            image = currentDataMiniPlayer.imageUrl,
            logo = currentDataMiniPlayer.icon,
            title = currentDataMiniPlayer.name,
            subtitle = currentDataMiniPlayer.programTitle
        )

        BigPlayerTextBox(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .constrainAs(titleRef) { ConstrainAbovePlayControls(controllerRef, imageHeightDp)(this) },
            title = currentDataMiniPlayer.title,
            subtitle = currentDataMiniPlayer.subtitle
        )

        // The bottom padding for the controls is derived from the screen height and applied
        // through the controller's constraint block.
        val paddingValue = bottomPlayControlsPadding(imageHeightDp)

        // isRadio is left at its default of true, so the row shows the channel-skip icons and
        // hides the speed button.
        BigPlayerPlayControllerComponent(
            modifier = Modifier.constrainAs(controllerRef) { WidthAndBottomPaddingConstraints(paddingValue)(this) },
            model = model,
            onSleepTimerClick = onSleepTimerClick
        )
    }
}
