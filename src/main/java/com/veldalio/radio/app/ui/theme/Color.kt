package com.veldalio.radio.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The brand colour, used wherever no theme colour from the settings is at hand (links, progress).
 */
val purple = Color(0xFFC6168D)

/**
 * Text on the big player, which is drawn over the channel or podcast image.
 */
val TextColor = Color.White

/**
 * Shown behind the big podcast player while its background image is missing or loading.
 */
val podcastBackgroundColor = Color.Black
