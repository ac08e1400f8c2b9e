/*
 * Builds one home-screen carousel page for a channel: a schedule strip with back and forward
 * arrows sits above a card with title, subtitle, a middle content area and the channel logo.
 * HomeCarouselItem receives the shared playback state and passes it to the card only when the
 * card's channelId equals lastPlayedId, so every other page gets null. CarouselCard gets a
 * per-channel HeartEmitterViewModel from Koin and collects its liked and enabled flows. It passes
 * them, along with several remembered height holders, to carouselLikeContent in the card's middle
 * region. CarouselCoverArt chooses a buffering spinner, a play button or no overlay from the
 * PlaybackState, and two helpers provide a sign-correct modulo and a ratio-fitting layout
 * modifier.
 */
package com.veldalio.radio.app.ui.home.carousel

import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.media3.common.Player
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.veldalio.radio.app.R
import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.player.PlaybackState
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/**
 * Denne filen innholder UI-komponenter for en carousel på hjemskjermen.
 */
@Composable
fun HomeCarouselItem(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    channelLogo: String,
    image: String,
    type: String,
    metaContentId: Int,
    channelColor: Color,
    onClickImage: () -> Unit,
    channelId: Int,
    musicId: String,
    currentPage: Int?,
    lastPlayedId: Int,
    playingState: PlaybackState?,
    scheduleElement: List<FirebaseScheduleData>?,
    scrollForward: () -> Unit,
    scrollBackward: () -> Unit,
) {
    // The outer Box carries the caller's modifier, so the caller decides the page's size; the
    // inner ConstraintLayout fills it and stacks the two children vertically.
    Box(modifier = modifier) {
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            val (schedule, carousel) = createRefs()

            // Viser kun avspillingsstatus hvis det er kortet som blir spilt av
            val playingStateFiltered = if (channelId == lastPlayedId) playingState else null

            // For example, with lastPlayedId 4, only the page with channelId 4 receives
            // playingState; a page with channelId 7 gets null, which CarouselCard treats as not
            // playing when it sets its animation flag.
            CarouselCard(
                modifier = Modifier.constrainAs(carousel) {
                    // The card's top is tied to the schedule strip's bottom, so the arrows row
                    // always sits above the card; without this link both would start at the parent
                    // top and overlap.
                    this.top.linkTo(schedule.bottom)
                },
                title = title,
                subtitle = subtitle,
                channelLogo = channelLogo,
                channelId = channelId,
                musicId = musicId,
                isPlaying = playingStateFiltered,
                image = image,
                type = type,
                metaContentId = metaContentId,
                currentPage = currentPage,
                channelColor = channelColor,
                onClickImage = onClickImage,
            )
            // constrainAs(schedule) with an empty block adds no constraints, so ConstraintLayout
            // places the strip at the parent's top start; fillMaxWidth makes it span the page.
            CarouselProgramArrows(
                modifier = Modifier
                    .fillMaxWidth()
                    .constrainAs(schedule) {}
                    .padding(horizontal = 5.dp),
                scheduleElement = scheduleElement,
                scrollForward = scrollForward,
                scrollBackward = scrollBackward,
            )
        }
    }
}

/**
 * Composable-funksjon som viser et kort i karusellen.
 */
@Composable
fun CarouselCard(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    channelLogo: String,
    channelId: Int,
    musicId: String,
    isPlaying: PlaybackState?,
    image: String,
    type: String,
    metaContentId: Int,
    currentPage: Int?,
    channelColor: Color,
    onClickImage: () -> Unit,
) {
    // Animasjonstilstander for hjerter og musikk
    val currentAnimationState = remember { mutableStateOf(false) }

    // Stil-tilstander for å tilpasse UI basert på høyde
    val imageBoxHeight = remember { mutableStateOf(0) }
    // These heights start at 0 and are mutable holders handed to carouselLikeContent; remember
    // keeps the same holders across recompositions, so values written into them persist while the
    // card stays composed.
    val likeButtonHeight = remember { mutableStateOf(0) }
    val dislikeButtonHeight = remember { mutableStateOf(0) }

    // ViewModel for å håndtere "like"-hjerter
    val viewModelTag = "channel_$channelId"
    // The parameter lambda is recreated only when channelId changes, and Koin uses it when
    // creating the ViewModel, passing channelId to it.
    val parameters: () -> ParametersHolder = remember(channelId) {
        {
            parametersOf(channelId)
        }
    }
    // The key channel_<id> gives each channel its own ViewModel instance in the current
    // ViewModelStoreOwner, so liked state is not shared between pages; two cards with the same
    // channelId would share one instance.
    val viewModel: HeartEmitterViewModel = koinViewModel(key = viewModelTag, parameters = parameters)
    val density = LocalDensity.current
    // Samler data fra viewModel
    val localLiked = viewModel.liked.collectAsState().value
    // collectAsState makes the card recompose whenever either flow emits, and .value reads the
    // latest value during composition.
    val enabled = viewModel.onEnabledHeartEmitter.collectAsState().value

    // Oppdater animasjon basert på om musikk spilles
    LaunchedEffect(isPlaying, type) {
        // True only when playback is actively playing and type is exactly "music"; a null state, a
        // paused state or any other type gives false.
        currentAnimationState.value = isPlaying?.isPlaying == true && type == "music"
    }

    // Oppdaterer ViewModels type
    LaunchedEffect(type) {
        // Runs on first composition and again each time type changes, keeping the ViewModel's type
        // in step with this page.
        viewModel.setType(type)
    }
    // The Column stacks the flexible content area above a fixed 48 dp logo strip; weight(1f) gives
    // the content all the height the logo leaves.
    Column(modifier = modifier) {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // There are four references: imageBackground is a grey backdrop with rounded top
            // corners, text is the title block, rounded holds the like content, and like is an
            // empty marker box below it.
            val (imageBackground, rounded, like, text) = createRefs()
            // Only the backdrop's bottom is constrained, and it links to the marker's bottom, so
            // its lower edge lines up with the end of the like content.
            Box(modifier = Modifier
                .constrainAs(imageBackground) { bottom.linkTo(like.bottom) }
                .background(
                    color = Color(android.graphics.Color.parseColor("#F0F2F4")),
                    shape = RoundedCornerShape(
                        topStart = 10.dp,
                        topEnd = 10.dp,
                        bottomStart = 0.dp,
                        bottomEnd = 0.dp
                    )
                )) {}
            // The title block is pinned to the parent top; both lines are limited to one line and
            // ellipsized, so long names cannot make the block taller and push the content below it
            // down.
            Column(
                modifier = Modifier
                    .constrainAs(text) { top.linkTo(parent.top) }
                    .padding(vertical = 5.dp, horizontal = 5.dp)
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = title,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = subtitle,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
            // The like content is linked below the title block, so its vertical position depends
            // on the combined height of the title and subtitle lines.
            Box(
                modifier = Modifier.constrainAs(rounded) {
                    top.linkTo(text.bottom)
                }
            ) {
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            PaddingValues(
                                start = 10.dp,
                                end = 10.dp, bottom = 10.dp
                            )
                        )
                        .align(Alignment.TopCenter)
                ) {
                    // The arguments are positional, so their order must match
                    // carouselLikeContent's parameter list exactly; swapping two of the same type,
                    // such as the height holders, would compile but mix them up.
                    carouselLikeContent(
                        // Relevante parametere for layout og hjertesystem
                        density, currentAnimationState, enabled, imageBoxHeight, isPlaying, onClickImage,
                        image, channelColor, likeButtonHeight, localLiked, viewModel, musicId, dislikeButtonHeight,
                        currentPage, channelId
                    )
                }
            }
            // This empty marker sits directly under the like content; the backdrop's bottom links
            // to it.
            Box(modifier = Modifier.constrainAs(like) {
                top.linkTo(rounded.bottom)
            }) {}
        }

        // Logoen under cover art
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomStart = 10.dp,
                        bottomEnd = 10.dp
                    )
                )
        ) {
            // The logo is fitted without cropping inside the strip with 10 dp top and bottom
            // padding, and crossfade blends it in once it loads.
            AsyncImage(
                modifier = Modifier
                    .padding(top = 10.dp, bottom = 10.dp)
                    .align(Alignment.Center),
                model = ImageRequest.Builder(LocalContext.current)
                    .data(channelLogo)
                    .crossfade(true)
                    .build(),
                contentDescription = "logo for kanalen",
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Hjertstrøm-knapp i karusel-kort.
 */
@Composable
fun CarouselReactionsButtons(
    modifier: Modifier = Modifier,
    liked: Boolean,
    rawRes: Int = R.raw.hearth_pulse,
    onLiked: ((Boolean) -> Unit)
) {
    // Loads the Lottie composition from the raw resource; until loading finishes, the composition
    // is null.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(rawRes))
    // Progress runs from 0 to 1 over 500 ms when liked becomes true, but drops to 0 through a
    // zero-length tween when it becomes false, so the pulse plays only when liking.
    val progress by animateFloatAsState(
        targetValue = if (liked) 1f else 0f,
        animationSpec = tween(if (liked) 500 else 0), label = ""
    )
    Box(modifier = modifier) {
        // The white 48 dp circle is the click target; it reports the toggled value !liked and
        // leaves the state change to the caller, so the button shows the new state only after the
        // parent passes it back.
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(50)
                )
                .clickable { onLiked.invoke(!liked) }
                .align(Alignment.Center),
        )
        // It is declared after the circle so it draws on top; both are centred in the outer Box.
        LottieAnimation(
            composition = composition,
            progress = { progress },
            modifier = Modifier.align(Alignment.Center),
            maintainOriginalImageBounds = true,
            safeMode = true
        )
    }
}

/**
 * "Dislike"-knapp i karusel-kort.
 */
@Composable
fun CarouselDislikeButton(
    modifier: Modifier = Modifier,
    liked: Boolean,
    onDisLiked: ((Boolean) -> Unit)
) {
    // Uses the filled icon when liked is true and the outlined icon otherwise.
    val imageVector = when {
        liked -> Icons.Filled.ThumbDown
        else -> Icons.Outlined.ThumbDown
    }
    Box(
        modifier = modifier
            .background(
                color = Color.White,
                shape = RoundedCornerShape(50)
            )
    ) {
        // As with the heart button, it reports !liked and relies on the caller to update liked.
        IconButton(onClick = { onDisLiked.invoke(!liked) }) {
            Icon(
                imageVector = imageVector,
                contentDescription = "dislike"
            )
        }
    }
}

/**
 * Returns a remainder with the sign of other, unlike Kotlin's %, which takes the sign of the
 * dividend; a zero divisor returns the receiver unchanged instead of throwing.
 */
fun Int.floorMod(other: Int): Int {
    if (other == 0) return this
    val mod = this % other
    // Infix xor binds tighter than <, so mod xor other is negative exactly when the two have
    // opposite signs, and then other is added once. Example: (-7).floorMod(3) gives -7 % 3 = -1,
    // signs differ, so the result is -1 + 3 = 2; 7.floorMod(3) stays 1.
    return if (mod xor other < 0 && mod != 0) mod + other else mod
}

/**
 * Measures the content at the largest size with the given width-to-height ratio that fits inside
 * the incoming maximum constraints, ignoring the content's own preferred size.
 */
fun Modifier.aspectRatioWithShortestSide(ratio: Float): Modifier =
    layout { measurable, constraints ->
        val maxWidth = constraints.maxWidth
        val maxHeight = constraints.maxHeight

        // Estimate width based on given height and ratio
        val widthForHeight = (maxHeight * ratio).toInt()
        // Estimate height based on given width and ratio
        val heightForWidth = (maxWidth / ratio).toInt()


        // Each side is capped at its maximum on its own; when width is capped, heightForWidth
        // already fits within maxHeight, so the ratio holds up to rounding. Example: with a 320 x
        // 400 px maximum and ratio 16/9, widthForHeight is 711, which exceeds 320, so width is
        // 320; heightForWidth is 180, which fits, so height is 180.
        val finalWidth = if (widthForHeight <= maxWidth) widthForHeight else maxWidth
        val finalHeight = if (heightForWidth <= maxHeight) heightForWidth else maxHeight


        // Constraints.fixed forces exactly this size on the child whatever it would measure to,
        // and the modifier reports the same size to its parent.
        val placeable = measurable.measure(
            Constraints.fixed(
                width = finalWidth,
                height = finalHeight
            )
        )

        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }

/**
 * Shows the current schedule entry between back and forward arrows; that entry is the first
 * element whose current flag is true, looked up again at each use.
 */
@Composable
fun CarouselProgramArrows(
    modifier: Modifier,
    scheduleElement: List<FirebaseScheduleData>?,
    scrollForward: () -> Unit,
    scrollBackward: () -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The arrows only invoke the scroll callbacks; which page comes next is decided by the
        // caller.
        IconButton(onClick = { scrollBackward.invoke() }) {
            Icon(
                imageVector = Icons.Filled.ArrowBackIosNew,
                contentDescription = "tur retur"
            )
        }
        // fillMaxWidth(0.7f) takes 70% of the width the row offers this child, and SpaceBetween
        // pushes the arrows to the row's ends.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.7f)
                .padding(5.dp)
        ) {
            // The single-line variant is visible only when the current entry has no subtitle
            // (null, blank, or no current entry at all, which also makes the title empty); both
            // variants stay in the layout, because alpha in graphicsLayer changes only drawing.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .graphicsLayer {
                        alpha =
                            if (scheduleElement?.find { it.current == true }?.subtitle.isNullOrBlank()) 1f else 0f
                    },
                text = scheduleElement?.find { it.current == true }?.title ?: "",
                color = Color.White,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            // The two-line variant uses the opposite condition, so exactly one of the two variants
            // is visible at any time.
            Column(
                modifier = Modifier
                    .padding(5.dp)
                    .graphicsLayer {
                        alpha =
                            if (!scheduleElement?.find { it.current == true }?.subtitle.isNullOrBlank()) 1f else 0f
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = scheduleElement?.find { it.current == true }?.title ?: "",
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                // A null subtitle becomes an empty string, though this column is fully transparent
                // in that case.
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = scheduleElement?.find { it.current == true }?.subtitle ?: "",
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
        IconButton(onClick = { scrollForward.invoke() }) {
            Icon(
                imageVector = Icons.Filled.ArrowForwardIos,
                contentDescription = "tur frem"
            )
        }
    }
}

/**
 * Draws the cover image to fill the box and overlays a playback indicator chosen from the
 * PlaybackState.
 */
@Composable
fun CarouselCoverArt(
    modifier: Modifier = Modifier,
    image: String,
    channelColor: Color,
    isPlaying: PlaybackState?
) {
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier
            .background(
                color = Color.White,
            )
    ) {
        // The box's maximum width and height are converted to whole pixels and passed, with the
        // parsed image URI, to resizeImage, so the request depends on the laid-out size.
        val sizePx = with(density) { this@BoxWithConstraints.maxWidth.roundToPx() }
        val sizePx2 = with(density) { this@BoxWithConstraints.maxHeight.roundToPx() }
        // FillBounds stretches the image to both dimensions regardless of its own ratio, and the
        // empty loading slot leaves only the white background until the image arrives.
        SubcomposeAsyncImage(
            modifier = Modifier
                .fillMaxSize(),
            model = ImageRequest.Builder(LocalContext.current)
                .data(Uri.parse(image).resizeImage(width = sizePx, height = sizePx2))
                .crossfade(true)
                .build(),
            contentDescription = "Karusell cover art",
            contentScale = ContentScale.FillBounds,
            loading = {
            },
        )
        // The spinner appears only when the player is buffering and intends to play; buffering
        // with playWhenReady false or a null state shows the play button, and any other case, such
        // as STATE_READY with playWhenReady true, shows no overlay.
        if (isPlaying?.state == Player.STATE_BUFFERING && isPlaying.playWhenReady) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(30.dp)
                    .zIndex(6f)
                    .align(Alignment.Center),
                color = channelColor,
            )
        } else if (isPlaying?.playWhenReady == false || isPlaying == null) {
            CarouselPlayButton(
                modifier = Modifier
                    .size(60.dp)
                    .zIndex(6f)
                    .align(Alignment.Center),
                channelColor = channelColor
            )
        }
    }
}

/**
 * Draws a 90%-opaque circle in the channel colour with a white play icon over it; drawCircle
 * without a radius uses half of the canvas's shorter side, so the circle fills the given size.
 */
@Composable
fun CarouselPlayButton(
    modifier: Modifier = Modifier,
    channelColor: Color
) {
    Box(
        modifier = modifier
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(7f)
                .alpha(0.9f)
                .align(Alignment.Center)
        ) {
            drawCircle(
                color = channelColor,
            )
        }
        // The icon is 48 dp, so at the 60 dp size used by CarouselCoverArt it leaves a 6 dp band
        // of colour on each side.
        Icon(
            modifier = Modifier
                .zIndex(8f)
                .align(Alignment.Center)
                .alpha(0.8f)
                .size(48.dp),
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = "avspillingspil",
            tint = Color.White
        )
    }
}
