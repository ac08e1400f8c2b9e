/*
 * Resolves a ViewModel through Koin, scoped to a chosen ViewModelStoreOwner, so screens that
 * resolve the same owner share one instance. The owner is the parent graph's back stack entry, the
 * grandparent graph's, or the entry matching the destination's own route. When that route is null,
 * each function falls back to LocalViewModelStoreOwner and fails through error() if none is
 * provided.
 */
package com.veldalio.radio.app.ui.flow.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import org.koin.compose.viewmodel.koinViewModel

@Composable
inline fun <reified T : ViewModel> NavBackStackEntry.sharedViewModel(
    navController: NavController,
): T {
    // Example: a screen inside graph "auth" fetches the "auth" entry, so every screen of that
    // graph gets the same ViewModel. getBackStackEntry throws IllegalArgumentException if "auth"
    // is not on the back stack.
    val parentEntry = if (destination.parent?.route == null) {
        LocalViewModelStoreOwner.current?.let {
            it
        } ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    } else {
        // Keyed on this entry, so the lookup runs once per entry and is reused across
        // recompositions.
        remember(this) {
            navController.getBackStackEntry(destination.parent?.route!!)
        }
    }
    return koinViewModel(viewModelStoreOwner = parentEntry)
}

@Composable
inline fun <reified T : ViewModel> NavBackStackEntry.parentSharedViewModel(
    navController: NavController,
): T {
    // Goes two levels up, for screens in a graph nested inside the graph that owns the shared
    // ViewModel.
    val parentEntry = if (destination.parent?.parent?.route == null) {
        LocalViewModelStoreOwner.current?.let {
            it
        } ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    } else {
        remember(this) {
            navController.getBackStackEntry(destination.parent?.parent?.route!!)
        }
    }
    return koinViewModel(viewModelStoreOwner = parentEntry)
}

@Composable
inline fun <reified T : ViewModel> NavBackStackEntry.currentSharedViewModel(
    navController: NavController,
): T {
    // Uses the destination's own route, so the ViewModel is scoped to the most recent back stack
    // entry with that route.
    val parentEntry = if (destination.route == null) {
        LocalViewModelStoreOwner.current?.let {
            it
        } ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    } else {
        remember(this) {
            navController.getBackStackEntry(destination.route!!)
        }
    }
    return koinViewModel(viewModelStoreOwner = parentEntry)
}
