/*
 * Builds the body of a carousel card inside a ConstraintLayout scope. It lays out a square
 * cover-art box, like and dislike reaction buttons, and a heart-emitter container placed against
 * them. Measured sizes flow back through the MutableState fields. The cover box and each button
 * write their laid-out heights, and the button offsets read those heights on a later pass. The
 * scope is reset and its references are recreated on each composition. A change in the scope's
 * helper hash is reported through onHelpersChanged once the composition is applied.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.components.heart_emitter.HeartState
import com.veldalio.radio.core.models.classes.player.PlaybackState

/**
 * Values that the card both reads and writes are held as MutableState. The plain values are fixed
 * for each instance, so new track or channel data needs a new instance.
 */
class CarouselCardContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val density: Density,
    private val currentAnimationState: MutableState<Boolean>,
    private val enabled: Boolean,
    private val imageBoxHeight: MutableState<Float>,
    private val isPlaying: PlaybackState,
    private val onClickImage: () -> Unit,
    private val image: String?,
    private val channelColor: Color,
    private val likeButtonHeight: MutableState<Float>,
    private val localLiked: HeartState,
    private val viewModel: HeartEmitterViewModel,
    private val musicId: String,
    private val dislikeButtonHeight: MutableState<Float>,
    private val currentPage: Int?,
    private val channelId: Int

) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The write comes before anything else, so each pass of this content touches the shared
        // tracker state.
        contentTracker.value = Unit
        // The hash is read before the reset so that it reflects the previous pass. Read
        // afterwards, the comparison at the end would test the new helpers against themselves.
        val helpersHashCode = scope.helpersHashCode
        // Clearing the scope first means the four references created next are the only ones the
        // constraints below link to.
        scope.reset()
        val (imageBox, likeButton, heartEmitterContainer, dislikeButton) = scope.createRefs()

        // The box is kept square from its shortest side. Its laid-out height is stored in
        // imageBoxHeight, where the reaction button offsets read it.
        Box(modifier = with(scope) { Modifier.constrainAs(imageBox) { ImageConstraintDefault(this) } }
            .aspectRatioWithShortestSide(aspectRatio = 1F)
            .onGloballyPositioned { ImageHeightPositioned(it, imageBoxHeight) },
            contentAlignment = Alignment.TopStart
        ) {
            // The zIndex of 3 keeps the cover under the reaction buttons, which use 4. The click
            // action receives the playback state along with the callback.
            CarouselCoverArt(
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(3.0f)
                    .clickable(onClick = CoverClickAction(isPlaying, onClickImage)),
                image,
                channelColor,
                isPlaying
            )
        }
        // The target is true only when the animation flag and enabled are both true. For example,
        // if enabled is false, the content gets false even while the flag is set. The offset reads
        // likeButtonHeight, which this same node writes once positioned, so a new height only
        // shifts the button on a later pass.
        AnimatedContent(
            currentAnimationState.value && enabled,
            modifier = Modifier
                .offset(LikeOffset(likeButtonHeight, density, imageBoxHeight))
                .zIndex(4.0f)
                .then(
                    with(scope) { Modifier.constrainAs(likeButton) { LikeConstraint(this, imageBox) } }
                        .onGloballyPositioned { LikeHeightPositioned(it, likeButtonHeight) }
                ),
            transitionSpec = ReactionTransitionSpec,
            label = "reaction 4",
            content = LikedReactionContent(localLiked, viewModel, musicId)
        )
        // The dislike button mirrors the like button but uses the alternate transition and its own
        // height state. Both buttons are offset from the shared cover height.
        AnimatedContent(
            currentAnimationState.value && enabled,
            modifier = Modifier
                .offset(DislikeOffset(dislikeButtonHeight, density, imageBoxHeight))
                .zIndex(4.0f)
                .then(
                    with(scope) { Modifier.constrainAs(dislikeButton) { DislikeConstraint(this, imageBox) } }
                        .onGloballyPositioned { DislikeHeightPositioned(it, dislikeButtonHeight) }
                ),
            transitionSpec = ReactionTransitionSpecAlt,
            label = "",
            content = DislikedReactionContent(localLiked, viewModel, musicId)
        )
        // This container follows enabled alone, so it can stay shown while the reactions are
        // hidden. Its constraints hang off likeButton and imageBox, so those references must
        // already exist.
        AnimatedContent(
            enabled,
            modifier = with(scope) {
                Modifier.constrainAs(heartEmitterContainer) {
                    ReactionConstraint(
                        this,
                        likeButton,
                        imageBox
                    )
                }
            },
            transitionSpec = EmittingTransitionSpec,
            label = "Emitting Heart Box", content = EmittingHeartContent(viewModel, currentPage, channelId)
        )
        // SideEffect defers the callback until this composition is applied, so a discarded pass
        // never reports changed helpers.
        if (scope.helpersHashCode != helpersHashCode) {
            SideEffect(onHelpersChanged)
        }
    }
}
