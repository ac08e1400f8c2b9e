package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.components.heart_emitter.HeartState

/**
 * Content slot for the dislike button animation.
 *
 * Shows the button only while the animated state is true; its fill follows the liked state.
 *
 * @property localLiked Current local like state
 * @property viewModel ViewModel for persisting state
 * @property musicId Unique identifier for the music item
 */
internal class LikedButtonContent(
    private val localLiked: HeartState,
    private val viewModel: HeartEmitterViewModel,
    private val musicId: String
) {
    val content: @Composable AnimatedContentScope.(Boolean) -> Unit = { visible ->
        if (visible) {
            // Filled only for DISLIKE; every other state shows the unfilled button.
            val isFilled = localLiked == HeartState.DISLIKE

            // Keyed on viewModel and musicId so a reused slot never writes to the previous item;
            // the lambda reads no liked state, so that needs no key.
            val onClick = remember(viewModel, musicId) {
                { isDisliked: Boolean ->
                    val newState = if (isDisliked) HeartState.DISLIKE else HeartState.NEUTRAL
                    viewModel.setLikedState(newState, musicId)
                }
            }
            CarouselDislikeButton(
                liked = isFilled,
                onDisLiked = onClick
            )
        }
    }
}
