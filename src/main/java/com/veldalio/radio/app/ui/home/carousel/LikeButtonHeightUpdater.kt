/*
 * Records the pixel height of each LayoutCoordinates it receives in likeButtonHeight, the kind of
 * state LikeButtonOffsetProvider takes.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class LikeButtonHeightUpdater(
    private val likeButtonHeight: MutableState<Int>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        likeButtonHeight.value = coordinates.size.height
    }
}
