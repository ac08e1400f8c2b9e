/*
 * Bundles the content, progress and progress-background colors into one immutable value.
 */
package com.veldalio.radio.app.ui.buttons

import androidx.compose.ui.graphics.Color

class CircularButtonColors(
    val contentColor: Color,
    val progressColor: Color,
    val progressBackgroundColor: Color,
)
