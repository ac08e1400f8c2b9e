/*
 * Shared spacing and colour values for the podcast episode section, kept in a companion object so
 * callers read them as PodcastEpisodeSectionConstants.NAME without creating an instance.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class PodcastEpisodeSectionConstants {
    companion object{
        // Spacing related
        val SPACING = 8.dp
        val SPACING_BETWEEN_TEXT = 4.dp
        val SPACING_BETWEEN_BOTTOM_BAR = 20.dp

        // Color related
        val COLOR_GREYED_OUT = Color(0xFF818181)
        val COLOR_GREYED_ICON = Color(0xFFBBBBBB)
        val COLOR_GREYED_BACKGROUND = Color(0xFFF7F7F7)
        val COLOR_CHIP_BACKGROUND = Color(0xFFE6E6E6)



    }
}
