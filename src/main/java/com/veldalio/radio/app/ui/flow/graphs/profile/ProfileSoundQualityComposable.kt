/*
 * Registers the profile sound-quality destination in a navigation graph and draws its screen. On
 * each composition of an entry, three Koin view models are taken from back stack entries of
 * enclosing graphs through getCustomViewModelStoreOwner, so they outlive this screen and are
 * shared with sibling destinations under those graphs. The screen is then marked visited, and
 * SoundQualityScreen gets the stored preferences, the route's "key" and "title" arguments, and a
 * callback that returns to the profile screen.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import org.koin.androidx.compose.koinViewModel
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.ProfilePreferenceViewModel
import com.veldalio.radio.app.ui.profile.SoundQualityScreen

/**
 * Must be called inside a navigation graph that contains the profile routes, since the callback
 * below pops back to ProfileScreen by route.
 */
fun NavGraphBuilder.profileSoundQualityComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
) {
    // Both graph lookups below need this route to be nested two graphs deep; if a parent route is
    // null, the view model falls back to this entry's own store.
    composable(route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileSoundQuality.route) { backStackEntry ->

        val confirmUserStepsViewModel = koinViewModel<ConfirmUserStepsViewModel>(
            viewModelStoreOwner = appState.getNavController.getCustomViewModelStoreOwner(
                backStackEntry = backStackEntry,
                keyOfStore = backStackEntry.destination.parent?.parent?.route
            )
        )

        // Same key as the view model above, so both come from one store, the grandparent graph's
        // entry.
        val mainAppViewModel = koinViewModel<MainAppViewModel>(
            viewModelStoreOwner = appState.getNavController.getCustomViewModelStoreOwner(
                backStackEntry = backStackEntry,
                keyOfStore = backStackEntry.destination.parent?.parent?.route
            )
        )

        // Keyed on the direct parent graph, a narrower scope than the two view models above.
        val profilePreferenceViewModel = koinViewModel<ProfilePreferenceViewModel>(
            viewModelStoreOwner = appState.getNavController.getCustomViewModelStoreOwner(
                backStackEntry = backStackEntry,
                keyOfStore = backStackEntry.destination.parent?.route
            )
        )

        // Runs in the composable body, so it is called again on every recomposition, not once per
        // visit.
        confirmUserStepsViewModel.setVisited("soundQuality")

        Column(
            modifier = Modifier
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both arguments are null when the route carries no arguments; clearBackStack pops
            // down to ProfileScreen but keeps that screen, since inclusive is false.
            SoundQualityScreen(
                pref = mainAppViewModel.pref,
                showBottomSheet = backStackEntry.arguments?.getString("key"),
                themeColor = themeColor,
                screenTitle = backStackEntry.arguments?.getString("title"),
                profilePreferenceViewModel = profilePreferenceViewModel,
                clearBackStack = {
                    appState.getNavController.popBackStack(
                        route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route,
                        inclusive = false
                    )
                }
            )
        }
    }
}

/**
 * The store a view model of this destination is kept in: the back stack entry of the graph whose
 * route is keyOfStore, so destinations under that graph share it, or this destination's own entry
 * when there is no such route.
 */
@Composable
internal fun NavController.getCustomViewModelStoreOwner(
    backStackEntry: NavBackStackEntry,
    keyOfStore: String?
): ViewModelStoreOwner {
    if (keyOfStore == null) return backStackEntry
    // Looked up once per entry; getBackStackEntry throws if that route is not on the back stack.
    return remember(backStackEntry, keyOfStore) { getBackStackEntry(keyOfStore) }
}
