/*
 * Registers the podcast download-episode destination in a navigation graph. It resolves two view
 * models from the back stack and passes them to the download container along with navigation
 * callbacks. Navigating from the container first returns the stack to the podcast screen, so
 * repeated moves between screens do not pile up destinations.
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
import com.veldalio.radio.app.ui.podcast.mine.DownloadEpisodeContainer
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * The NavController in appState is used both to scope the view models and to navigate. The theme
 * colour and padding pass straight through to the container and its column.
 */
fun NavGraphBuilder.podcastDownloadEpisodeComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    this.composable(route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastDownload.route) {
        // View models are shared through the back stack entry of the grandparent graph, if there is one
        val mainAppGraphRoute = it.destination.parent?.parent?.route
        // With no grandparent route, the view model falls back to this destination's own scope, so
        // it is not shared with sibling screens.
        val viewModel: MainAppViewModel = if (mainAppGraphRoute == null) {
            koinViewModel()
        } else {
            // Keyed on the current entry, so the lookup reruns only when this destination's entry
            // changes. getBackStackEntry throws if the route is not on the back stack.
            val backstackEntry = remember(it) { appState.getNavController.getBackStackEntry(mainAppGraphRoute) }
            koinViewModel(viewModelStoreOwner = backstackEntry)
        }

        // This resolves the same grandparent route as above, so both view models share one store
        // owner when it exists.
        val podcastGraphRoute = it.destination.parent?.parent?.route
        val viewModelMinePodcast: MinePodcastViewModel = if (podcastGraphRoute == null) {
            koinViewModel()
        } else {
            val podcastEntry = remember(it) { appState.getNavController.getBackStackEntry(podcastGraphRoute) }
            koinViewModel(viewModelStoreOwner = podcastEntry)
        }
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DownloadEpisodeContainer(
                themeColor = themeColor,
                mainAppViewModel = viewModel,
                viewModel = viewModelMinePodcast,
                onNavigate = remember(appState) {
                    {
                        // Pops every entry above the podcast screen while keeping that screen,
                        // then pushes the target. launchSingleTop avoids a second copy when the
                        // target is already on top.
                        appState.getNavController.navigate(it) {
                            popUpTo(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route) {
                                inclusive = false
                            }
                            launchSingleTop = true
                        }
                    }
                },
                onPopBackStack = remember(appState) { { appState.getNavController.popBackStack() } }
            )
        }
    }
}
