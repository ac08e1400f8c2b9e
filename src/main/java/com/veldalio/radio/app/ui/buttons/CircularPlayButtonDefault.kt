/*
 * Builds CircularButtonColors through a factory where any color can be overridden. Unset colors
 * fall back to black content, the theme's purple for progress and a transparent progress
 * background, so callers only pass what differs.
 */
package com.veldalio.radio.app.ui.buttons

import androidx.compose.ui.graphics.Color

internal class CircularPlayButtonDefault {
    companion object {
        internal fun buttonColors(
            contentColor: Color = Color.Black,
            progressColor: Color = com.veldalio.radio.app.ui.theme.purple,
            progressBackgroundColor: Color = Color.Transparent,
        ): CircularButtonColors {
            return CircularButtonColors(
                contentColor = contentColor,
                progressColor = progressColor,
                progressBackgroundColor = progressBackgroundColor,
            )
        }
    }

}
