/*
 * Registers the podcast-follow destination in a navigation graph and builds its screen. Two view
 * models are resolved when the destination composes, each scoped to the grandparent graph's back
 * stack entry when that route exists and otherwise to the default owner. The screen lays out a
 * follow container inside the caller's padding and gives it two remembered navigation callbacks.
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
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import com.veldalio.radio.app.ui.podcast.mine.PodcastFollowContainer
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.podcastFollowComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(
        route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastFollow.route,
    ) { backStackEntry ->

        val navController = appState.getNavController

        // View models are shared through the grandparent graph's back stack entry when there is one
        val parentBackStackEntry =
            backStackEntry
                .destination
                .parent
                ?.parent
                ?.route
                ?.let { remember(backStackEntry) { navController.getBackStackEntry(it) } }
        // Without a grandparent route, the default owner is normally this destination's own entry,
        // so the instance is not shared with sibling screens.
        val mainAppViewModel: MainAppViewModel = if (parentBackStackEntry != null) {
            koinViewModel(
                viewModelStoreOwner = parentBackStackEntry
            )
        } else {
            koinViewModel()
        }

        // This repeats the lookup above and resolves the same entry. remember keyed on
        // backStackEntry runs getBackStackEntry once per entry, and that call throws if the route
        // is absent from the back stack.
        val parentBackStackEntry2 =
            backStackEntry
                .destination
                .parent
                ?.parent
                ?.route
                ?.let { remember(backStackEntry) { appState.getNavController.getBackStackEntry(it) } }

        val minePodcastViewModel: MinePodcastViewModel = if (parentBackStackEntry2 != null) {
            koinViewModel(
                viewModelStoreOwner = parentBackStackEntry2
            )
        } else {
            koinViewModel()
        }

        Column(
            modifier = Modifier
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Keying on appState keeps the lambda's identity across recompositions, so the
            // container receives a stable callback until appState changes.
            val navigateToPodcastScreen = remember(key1 = appState) {
                { route: String ->
                    appState.getNavController.navigate(route) {
                        // Every destination above the podcast screen is removed while the podcast
                        // screen itself stays. launchSingleTop stops a second copy being pushed
                        // when the target is already on top.
                        popUpTo(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route) { inclusive = false }
                        launchSingleTop = true
                    }
                }
            }

            // popBackStack's Boolean result is discarded because the expected type returns Unit.
            val navigateBack: () -> Unit = remember(key1 = appState) {
                { appState.getNavController.popBackStack() }
            }

            PodcastFollowContainer(
                themeColor = themeColor, mainAppViewModel = mainAppViewModel,
                viewModel = minePodcastViewModel,
                onNavigate = navigateToPodcastScreen,
                onPopBackStack = navigateBack
            )
        }

    }
}
