package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Callback to update the dislike button height.
 *
 * @property dislikeButtonHeight MutableState to store the dislike button height in pixels
 */
internal class DislikeButtonHeightListener(private val dislikeButtonHeight: MutableState<Int>) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Height is in pixels, not dp; writing this state recomposes anything that reads it.
        dislikeButtonHeight.value = coordinates.size.height
    }
}
