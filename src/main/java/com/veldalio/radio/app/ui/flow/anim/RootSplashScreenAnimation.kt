/*
 * Gives a 300 ms fade-in only when the target is the splash login route, logs every target route,
 * and returns null for any other destination.
 */
package com.veldalio.radio.app.ui.flow.anim

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import timber.log.Timber

fun splashSlideIntoContainer(animatedNavBackStackEntry: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition? {
    val route = animatedNavBackStackEntry.targetState.destination.route
    Timber.i("RootSplashAnim: $route")
    return if (route == NestedScreenItem.Root.RootSplashLogin.SplashLogin.route) {
        fadeIn(tween(300))
    } else {
        null
    }
}
