/*
 * Shows the like buttons only when its Boolean flag is true, takes the liked look from localLiked,
 * and sends clicks through a LikedStateSetter for musicId.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.components.heart_emitter.HeartState

class CarouselReactionsContent(
    private val localLiked: HeartState?,
    private val viewModel: HeartEmitterViewModel,
    private val musicId: String,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        stateShowLikeButtons: Boolean,
    ) {
        // Like/dislike buttons
        if (stateShowLikeButtons) {
            // Only LIKED counts as liked; null or any other HeartState shows as not liked.
            val isLocalLiked = localLiked == HeartState.LIKED
            // Keyed on viewModel and musicId, the setter is reused across recompositions and
            // rebuilt when either key changes, so clicks always target the current musicId.
            val onClickLiked = remember(viewModel, musicId) {
                LikedStateSetter(viewModel, musicId)
            }
            CarouselReactionsButtons(
                liked = isLocalLiked,
                onLiked = onClickLiked,
            )
        }
    }
}
