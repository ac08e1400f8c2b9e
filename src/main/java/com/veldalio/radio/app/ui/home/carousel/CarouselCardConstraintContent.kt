/*
 * Builds the carousel card's children inside a ConstraintLayout scope during composition and
 * publishes the resulting constraint set. The file-level suppression lets the code reach
 * library-internal members such as the scope's containerObject and reset(). Each composition
 * writes the content tracker that CarouselCardMeasurePolicy reads, resets the scope, declares the
 * cover box, both reaction buttons and the emitter through constrainAs, and then a SideEffect
 * snapshots the container. The height states are handed both to the onGloballyPositioned trackers
 * and to the offset objects, so layout results can feed button placement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.components.heart_emitter.HeartState
import com.veldalio.radio.core.models.classes.player.PlaybackState

import kotlinx.coroutines.channels.Channel

/**
 * Content of the carousel card's constraint layout: the cover art, the like and dislike
 * reaction buttons and the heart emitter box.
 */
private class CarouselCardConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val density: Density,
    private val currentAnimationState: MutableState<Boolean>,
    private val enabled: Boolean,
    private val imageBoxHeight: MutableState<Dp>,
    private val isPlaying: PlaybackState,
    private val onClickImage: () -> Unit,
    private val image: String,
    private val channelColor: Color,
    private val likeButtonHeight: MutableState<Dp>,
    private val localLiked: HeartState,
    private val viewModel: HeartEmitterViewModel,
    private val musicId: String,
    private val dislikeButtonHeight: MutableState<Dp>,
    private val currentPage: Int?,
    private val channelId: Int
) {
    @Composable
    operator fun invoke() {
        // Writing the tracker makes the measure policy re-measure together with the content.
        this.contentTracker.value = Unit
        // Only an Unknown source is overwritten, so a source already set to something else is
        // kept.
        if (this.compositionSource.value === CompositionSource.Unknown) {
            this.compositionSource.value = CompositionSource.Content
        }
        // Clearing the scope first means each composition rebuilds its constraints from empty, and
        // createRefs hands out fresh references instead of adding to the previous ones.
        this.scope.reset()
        with(this.scope) {
            val (cardImage, likeButton, emitter, dislikeButton) = createRefs()
            val imageBoxConstraints = remember { ImageBoxConstraints() }
            val imageBoxModifier = Modifier.constrainAs(cardImage, imageBoxConstraints).aspectRatioWithShortestSide(1.0f)
            val imageBoxSize = remember { ImageBoxSizeTracker(imageBoxHeight) }
            Box(
                modifier = imageBoxModifier.onGloballyPositioned(imageBoxSize),
                contentAlignment = Alignment.TopStart
            ) {
                // Keyed on both inputs, so the handler is rebuilt only when the playback state or
                // the callback changes, and clickable otherwise gets the same instance.
                val coverClickHandler = remember(isPlaying, onClickImage) {
                    CoverClickHandler(isPlaying, onClickImage)
                }
                // The cover sits at zIndex 3 and the buttons at 4, so where they overlap the
                // buttons draw above the cover.
                CarouselCoverArt(
                    Modifier.fillMaxSize().zIndex(3.0f).clickable(onClick = coverClickHandler),
                    image,
                    channelColor,
                    isPlaying
                )
            }
            // The offset holds the height state objects rather than their values, so it is rebuilt
            // only when density changes.
            val likeButtonOffset = remember(density) {
                LikeButtonOffset(likeButtonHeight, density, imageBoxHeight)
            }
            val likeButtonModifier = Modifier.offset(likeButtonOffset).zIndex(4.0f)
            val likeButtonConstraints = remember(cardImage) { LikeButtonConstraints(cardImage) }
            val likeButtonConstrainModifier = likeButtonModifier.constrainAs(likeButton, likeButtonConstraints)
            val likeButtonSize = remember { LikeButtonSizeTracker(likeButtonHeight) }
            // Reading currentAnimationState here subscribes this composition to it, and the
            // button's target state is true only when that state and enabled are both true.
            val likeButtonState = currentAnimationState.value && enabled
            val likeReactionTransition = remember { LikeReactionTransition() }
            AnimatedContent(
                targetState = likeButtonState,
                modifier = likeButtonConstrainModifier.onGloballyPositioned(likeButtonSize),
                transitionSpec = likeReactionTransition,
                label = "reaction 4",
                content = LikeReactionContent(localLiked, viewModel, musicId)
            )
            // Mirrors the like button: the same density key and the same image height state, with
            // the dislike button's own height state.
            val dislikeButtonOffset = remember(density) {
                DislikeButtonOffset(dislikeButtonHeight, density, imageBoxHeight)
            }
            val dislikeButtonModifier = Modifier.offset(dislikeButtonOffset).zIndex(4.0f)
            val dislikeButtonConstraints = remember(cardImage) { DislikeButtonConstraints(cardImage) }
            val dislikeButtonConstrainModifier = dislikeButtonModifier.constrainAs(dislikeButton, dislikeButtonConstraints)
            val dislikeButtonSize = remember { DislikeButtonSizeTracker(dislikeButtonHeight) }
            val dislikeButtonState = currentAnimationState.value && enabled
            val dislikeReactionTransition = remember { DislikeReactionTransition() }
            AnimatedContent(
                targetState = dislikeButtonState,
                modifier = dislikeButtonConstrainModifier.onGloballyPositioned(dislikeButtonSize),
                transitionSpec = dislikeReactionTransition,
                label = "",
                content = DislikeReactionContent(localLiked, viewModel, musicId)
            )
            // The emitter is constrained against both the like button and the cover, so it is
            // rebuilt whenever either reference changes.
            val emitterConstraints = remember(likeButton, cardImage) { EmitterConstraints(likeButton, cardImage) }
            val emitterModifier = Modifier.constrainAs(emitter, emitterConstraints)
            // Unlike the buttons, the emitter's target state ignores the animation state and
            // follows enabled alone.
            val emitterBoxState = enabled
            val emitterTransition = remember { EmitterTransition() }
            AnimatedContent(
                targetState = emitterBoxState,
                modifier = emitterModifier,
                transitionSpec = emitterTransition,
                label = "Emitting Heart Box",
                content = EmitterContent(viewModel, currentPage, channelId)
            )
        }
        // The updater is created once per scope and channel, and SideEffect runs it after every
        // successful composition, once the constrainAs calls above have filled the container.
        val constraintSetUpdate = remember(this.scope, this.channel) { constraintSetUpdater(this) }
        SideEffect(constraintSetUpdate)
    }

    companion object {
        /**
         * Publishes the freshly built constraint set: the first one seeds both start and end,
         * later ones are queued on the channel.
         */
        private fun constraintSetUpdater(content: CarouselCardConstraintContent): () -> Unit {
            return {
                // Cloning detaches the published set from the scope's container, which the next
                // composition resets and rebuilds.
                val constraintSet = RawConstraintSet(content.scope.containerObject.clone())
                if (content.start.value != null && content.end.value != null) {
                    // trySend does not suspend, so it can be called from this non-suspending side
                    // effect.
                    content.channel.trySend(constraintSet)
                } else {
                    content.start.value = constraintSet
                    // End gets the same instance as start, so the very first set has nothing to
                    // animate between.
                    content.end.value = content.start.value
                }
            }
        }
    }
}
