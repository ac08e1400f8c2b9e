/*
 * Supplies the Boolean-keyed AnimatedContent transition: the outgoing fade ends at 150 ms, exactly
 * when the incoming one starts, so the two contents are never partly visible together, and a full
 * switch takes 300 ms.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

/**
 * Crossfade for AnimatedContent med [Boolean]-tilstand: inn etter 150 ms forsinkelse,
 * ut umiddelbart.
 */
object CarouselFadeTransition :
    (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {

    /**
     * The scope is not read, so changes from false to true and from true to false use identical
     * timing.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform =
        fadeIn(
            animationSpec = tween(
                durationMillis = 150,
                delayMillis = 150,
            ),
            initialAlpha = 0f,
        ) togetherWith
            fadeOut(
                animationSpec = tween(
                    durationMillis = 150,
                    delayMillis = 0,
                ),
                targetAlpha = 0f,
            )
}
