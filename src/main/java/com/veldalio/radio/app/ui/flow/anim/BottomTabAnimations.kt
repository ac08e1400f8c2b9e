/*
 * Picks the enter and exit transitions for moves between bottom tabs. Both public functions map
 * the initial and target back stack entries to positions in listOfTabs through containsInList.
 * They slide horizontally by comparing those positions, fade when either side is not a tab, and
 * return null when both sides resolve to the same tab.
 */
package com.veldalio.radio.app.ui.flow.anim

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import com.veldalio.radio.app.ui.flow.NestedScreenItem

// Bottom tabs in display order; the index decides the slide direction.
private val listOfTabs: List<String> = listOf(
    NestedScreenItem.Root.RootMainApp.Content.Home.route,
    NestedScreenItem.Root.RootMainApp.Content.Radio.route,
    NestedScreenItem.Root.RootMainApp.Content.Podcast.route,
    NestedScreenItem.Root.RootMainApp.Content.Discovery.route,
    NestedScreenItem.Root.RootMainApp.Content.Profile.route
)

fun bottomTabsSlideIntoContainer(animatedNavBackStackEntry: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition? {
    var inIndex = 0
    var outIndex = 0

    // initialState is the entry being left and targetState the one being shown. A route not found
    // in listOfTabs gives -1 from indexOf, which sends the function to the fade branch.
    inIndex = listOfTabs.indexOf(containsInList(animatedNavBackStackEntry.initialState) ?: "")
    outIndex = listOfTabs.indexOf(containsInList(animatedNavBackStackEntry.targetState) ?: "")

    return if (inIndex != -1 && outIndex != -1) {
        if (inIndex > outIndex) {
            // On a move to a lower tab, such as Radio (1) to Home (0), 1 > 0 holds, so the new
            // screen enters from the left, offset by minus its full width.
            slideInHorizontally(tween(300)) { -it }
        } else {
            if (inIndex != outIndex) {
                slideInHorizontally(tween(300)) { it }
            } else {
                null
            }
        }
    } else {
        // At least one side is not a bottom tab, so a 300 ms fade is used instead of a slide.
        fadeIn(tween(300))
    }
}

fun bottomTabsSlideOutContainer(animatedNavBackStackEntry: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition? {
    var inIndex = 0
    var outIndex = 0

    inIndex = listOfTabs.indexOf(containsInList(animatedNavBackStackEntry.initialState) ?: "")
    outIndex = listOfTabs.indexOf(containsInList(animatedNavBackStackEntry.targetState) ?: "")

    return if (inIndex != -1 && outIndex != -1) {
        if (inIndex > outIndex) {
            // Mirrors the enter case. On Radio (1) to Home (0) the old screen leaves to the right
            // while the new one enters from the left, so both move the same way.
            slideOutHorizontally(tween(300)) { it }
        } else {
            if (inIndex != outIndex) {
                slideOutHorizontally(tween(300)) { -it }
            } else {
                null
            }
        }
    } else {
        fadeOut(tween(300))
    }
}

// Returns the tab route of the entry, either its own route or its parent graph's route.
private fun containsInList(
    navBackStackEntry: NavBackStackEntry
): String? {
    // Only the destination and its direct parent are checked, so a screen nested deeper under a
    // tab resolves to null.
    return if (listOfTabs.contains(navBackStackEntry.destination.route)) {
        navBackStackEntry.destination.route
    } else if (listOfTabs.contains(navBackStackEntry.destination.parent?.route)) {
        navBackStackEntry.destination.parent?.route

    } else {
        null
    }
}
