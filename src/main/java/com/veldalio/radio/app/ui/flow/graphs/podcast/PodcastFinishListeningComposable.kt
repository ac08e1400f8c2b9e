/*
 * Registers the podcast finish-listening destination in a navigation graph and renders
 * FinishListeningContainer inside the scaffold padding. Two view models are resolved first and
 * passed in with two navigation callbacks. Leaving the screen either pops it, or pops back to the
 * podcast screen before pushing the chosen destination.
 */
package com.veldalio.radio.app.ui.flow.graphs.podcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.podcast.mine.FinishListeningContainer
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.podcastFinishListeningComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastFinishListening.route) { entry ->
        // View models are shared through the grandparent graph's back stack entry when there is one,
        // otherwise they come from the current ViewModelStoreOwner.
        val navController = appState.getNavController
        val mainAppRoute = entry.destination.parent?.parent?.route
        val mainAppViewModel = if (mainAppRoute == null) {
            koinViewModel<MainAppViewModel>()
        } else {
            // Keyed on this entry, so the back stack lookup runs once per entry rather than on
            // every recomposition; getBackStackEntry throws if that route is not on the stack.
            val parentEntry = remember(entry) { navController.getBackStackEntry(mainAppRoute) }
            koinViewModel<MainAppViewModel>(viewModelStoreOwner = parentEntry)
        }
        val podcastNavController = appState.getNavController
        // Same route as mainAppRoute, so both view models end up scoped to the same owner.
        val podcastScreenRoute = entry.destination.parent?.parent?.route
        val podcastScreenViewModel = if (podcastScreenRoute == null) {
            koinViewModel<MinePodcastViewModel>()
        } else {
            val podcastScreenParentEntry = remember(entry) { podcastNavController.getBackStackEntry(podcastScreenRoute) }
            koinViewModel<MinePodcastViewModel>(viewModelStoreOwner = podcastScreenParentEntry)
        }
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            FinishListeningContainer(
                themeColor = themeColor,
                mainAppViewModel = mainAppViewModel,
                viewModel = podcastScreenViewModel,
                onNavigate = { destination ->
                    appState.getNavController.navigate(destination) {
                        // Everything above the podcast screen is removed, including this screen,
                        // while the podcast screen itself stays because inclusive is false.
                        popUpTo(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route) {
                            inclusive = false
                        }
                        // Prevents a second copy of the destination when it is already on top.
                        launchSingleTop = true
                    }
                },
                onPopBackStack = {
                    appState.getNavController.popBackStack()
                }

            )
        }
    }
}
