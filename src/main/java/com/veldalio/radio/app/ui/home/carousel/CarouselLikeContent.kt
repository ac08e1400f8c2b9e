/*
 * Lays out four children inside the caller's ConstraintLayout: the cover, the like button, the
 * dislike button and the heart emitter, each bound to one of the refs created at the start. The
 * MutableState heights are handed over as state objects, not values. The onGloballyPositioned
 * callbacks write into them and the offset providers hold the same objects, so sizes measured in
 * one pass can move the buttons afterwards. The reaction buttons follow the card animation and
 * enabled together, while the emitter follows enabled alone.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.components.heart_emitter.HeartState
import com.veldalio.radio.core.models.classes.player.PlaybackState

/**
 * Content of the carousel card's like area: the cover art, the like and dislike reaction buttons
 * placed on the cover's right edge, and the heart emitter box above the like button. The heights
 * measured here feed the buttons' offsets.
 */
@Composable
fun ConstraintLayoutScope.carouselLikeContent(
    density: Density,
    currentAnimationState: MutableState<Boolean>,
    enabled: Boolean,
    imageBoxHeight: MutableState<Int>,
    isPlaying: PlaybackState?,
    onClickImage: () -> Unit,
    image: String,
    channelColor: Color,
    likeButtonHeight: MutableState<Int>,
    localLiked: HeartState,
    viewModel: HeartEmitterViewModel,
    musicId: String,
    dislikeButtonHeight: MutableState<Int>,
    currentPage: Int?,
    channelId: Int,
) {
    val (cardImage, likeButton, emitter, dislikeButton) = createRefs()
    Box(
        modifier = Modifier
            .constrainAs(cardImage) {
                // Linking both start and end to the parent centres the cover horizontally.
                // Vertically it hangs from the parent's top.
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            .aspectRatioWithShortestSide(1.0f)
            .onGloballyPositioned(remember(imageBoxHeight) { ImageBoxHeightUpdater(imageBoxHeight) }),
        contentAlignment = Alignment.TopStart
    ) {
        // The cover only reacts to taps while nothing is set to play.
        val coverClick = remember(isPlaying, onClickImage) { PlaybackGuardedClick(isPlaying, onClickImage) }
        // zIndex 3 keeps the cover beneath the reaction buttons at zIndex 4, so where they overlap
        // the buttons are drawn on top and take the taps.
        CarouselCoverArt(
            Modifier
                .fillMaxSize()
                .zIndex(3.0f)
                .clickable(onClick = coverClick),
            image,
            channelColor,
            isPlaying
        )
    }
    // The reaction buttons show only while the card animates and the emitter is enabled.
    val showReactions = currentAnimationState.value && enabled
    // Remembered on density only, so it is rebuilt when density changes. It receives the height
    // states themselves, not their current values.
    val likeOffset = remember(density) { LikeButtonOffsetProvider(likeButtonHeight, density, imageBoxHeight) }
    val likeConstraints = remember(cardImage) { CoverArtConstraints(cardImage) }
    // Built anew on each recomposition, unlike the remembered helpers around it, and invoked with
    // the AnimatedContent scope and the visibility flag.
    val likeContent = CarouselReactionsContent(localLiked, viewModel, musicId)
    AnimatedContent(
        targetState = showReactions,
        modifier = Modifier
            .offset(likeOffset)
            .zIndex(4.0f)
            .constrainAs(likeButton, likeConstraints)
            .onGloballyPositioned(remember(likeButtonHeight) { LikeButtonHeightUpdater(likeButtonHeight) }),
        transitionSpec = CarouselFadeTransition,
        label = "reaction 4",
    ) { visible -> likeContent(this, visible) }

    // The dislike button mirrors the like button: it has its own height state, constraints at the
    // cover's end and an alternative fade. Its content is built from the same liked state, view
    // model and music id.
    val dislikeOffset = remember(density) { DislikeButtonOffsetProvider(dislikeButtonHeight, density, imageBoxHeight) }
    val dislikeConstraints = remember(cardImage) { CoverArtEndConstraints(cardImage) }
    AnimatedContent(
        targetState = showReactions,
        modifier = Modifier
            .offset(dislikeOffset)
            .zIndex(4.0f)
            .constrainAs(dislikeButton, dislikeConstraints)
            .onGloballyPositioned(remember(dislikeButtonHeight) { DislikeButtonHeightListener(dislikeButtonHeight) }),
        transitionSpec = CarouselFadeTransitionAlt,
        label = "",
        content = LikedButtonContent(localLiked, viewModel, musicId).content
    )

    val emitterConstraints = remember(likeButton, cardImage) { ReactionButtonConstraints(likeButton, cardImage) }
    val emitterContent = CarouselHeartEmitterContent(viewModel, currentPage, channelId)
    // Keyed on enabled alone, so the emitter can stay visible while the card is not animating and
    // the reaction buttons are hidden.
    AnimatedContent(
        targetState = enabled,
        modifier = Modifier.constrainAs(emitter, emitterConstraints),
        transitionSpec = FadeTransition,
        label = "Emitting Heart Box",
    ) { visible -> emitterContent(this, visible) }
}
