/*
 * Writes the pixel height from each LayoutCoordinates it receives into the shared imageBoxHeight
 * state, replacing the previous value.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class ImageBoxHeightUpdater(
    private val imageBoxHeight: MutableState<Int>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        imageBoxHeight.value = coordinates.size.height
    }
}
