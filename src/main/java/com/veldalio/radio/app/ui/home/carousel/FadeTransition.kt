package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

/**
 * Content transition for the dislike button.
 *
 * Applies fade in/out transition when the button content changes.
 */
internal object FadeTransition : (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(transitionScope: AnimatedContentTransitionScope<Boolean>): ContentTransform {
        // New content waits 150ms while the old content fades out over 150ms, so the two never
        // show at once; 300ms in total.
        return (fadeIn(animationSpec = tween(150, delayMillis = 150)).togetherWith(fadeOut(animationSpec = tween(150))))
    }
}
