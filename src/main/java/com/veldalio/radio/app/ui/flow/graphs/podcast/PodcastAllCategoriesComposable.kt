/*
 * Registers the all-categories podcast destination with its declared route arguments. It reads the
 * endpoint and title from the entry, resolves MainAppViewModel from Koin against the grandparent
 * graph's back stack entry or the composition's owner, and shows PodcastCategoriesContainer in a
 * padded column aligned to the top start. The container never sees the navigation controller; it
 * only gets callbacks. Forward navigation trims the stack back to the podcast screen, and back
 * pops a single entry.
 */
package com.veldalio.radio.app.ui.flow.graphs.podcast

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.podcast.all.PodcastCategoriesContainer
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.podcastAllCategoriesComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(
        route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastAllCategories.route,
        arguments = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastAllCategories.arguments
    ) { backStackEntry ->
        // Decode the navigation arguments.
        val endpoint = Uri.decode(backStackEntry.arguments?.getString("endpoint", "") ?: "")
        // A missing key gives the default "", and a null arguments bundle is caught by the elvis.
        // Either way decoding sees an empty string and no null ever reaches the container.
        val categoryTitle = Uri.decode(backStackEntry.arguments?.getString("title", "") ?: "")

        val navController = appState.getNavController
        // Same owner choice as the Radio tab: use the grandparent graph's entry when there is one.
        val parentRoute = backStackEntry.destination.parent?.parent?.route
        val parentViewModelStoreOwner = if (parentRoute != null) {
            // Remembered per entry so the lookup is not repeated. It throws if the parent route is
            // not on the back stack.
            remember(backStackEntry) { navController.getBackStackEntry(parentRoute) }
        } else {
            checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
        }

        // This view model is resolved here instead of being passed in. Because it uses the parent
        // owner, it is the instance stored on that entry and is shared with any other destination
        // that resolves against it.
        val mainAppViewModel = koinViewModel<MainAppViewModel>(viewModelStoreOwner = parentViewModelStoreOwner)

        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Example: with the stack at PodcastScreen, AllCategories, X, navigating to Y leaves
            // PodcastScreen, Y. If Y is already on top, no second copy is added.
            PodcastCategoriesContainer(
                themeColor = themeColor,
                title = categoryTitle,
                endpoint = endpoint,
                mainAppViewModel = mainAppViewModel,
                onNavigate = { route ->
                    appState.getNavController.navigate(route) {
                        // Pop up to the main Podcast screen, but exclude it from being popped itself.
                        popUpTo(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route) {
                            inclusive = false
                        }
                        // Reuse the destination if it is already on top instead of adding a new instance.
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
