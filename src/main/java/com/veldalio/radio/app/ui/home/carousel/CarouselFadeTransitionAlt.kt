/*
 * Builds a Boolean-keyed crossfade in which outgoing content reaches zero alpha during the first
 * 150 ms and incoming content rises from zero between 150 and 300 ms.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

/** Samme transisjon som [CarouselFadeTransition]. */
object CarouselFadeTransitionAlt : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    /**
     * Editing these numbers does not touch CarouselFadeTransition, so the two objects match only
     * if both are edited.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform =
        fadeIn(
            animationSpec = tween(durationMillis = 150, delayMillis = 150),
            initialAlpha = 0f,
        ) togetherWith
            fadeOut(
                animationSpec = tween(durationMillis = 150, delayMillis = 0),
                targetAlpha = 0f,
            )
}
