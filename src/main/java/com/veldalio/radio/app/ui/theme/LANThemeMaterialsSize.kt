package com.veldalio.radio.app.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Values are in dp, so both sizes scale with screen density.
 */
object LANThemeMaterialsSize {
    // Height of the overlay strip drawn over images.
    val imageOverlayHeight get() = ImageOverlayHeight
    private val ImageOverlayHeight = 57.dp

    // Shared corner radius for rounded image shapes.
    val roundedCornerSize get() = RoundedCornerSize
    private val RoundedCornerSize = 10.dp
}
