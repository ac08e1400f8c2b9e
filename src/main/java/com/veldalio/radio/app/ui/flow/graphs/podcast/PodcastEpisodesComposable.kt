/*
 * Registers the podcast episodes destination in a navigation graph. On entry it reads the id and
 * the percent-encoded text arguments from the back stack entry and decodes them. It also gets a
 * MainAppViewModel, shared through the grandparent graph's back stack entry when there is one.
 * These values, with the theme color and padding, go to PodcastEpisodesContainer. Its callbacks
 * handle navigation: ordinary destinations are pushed on top, while choosing another podcast first
 * loads it through the view model and then replaces the current episodes screen with the loaded
 * podcast's route.
 */
package com.veldalio.radio.app.ui.flow.graphs.podcast

import android.net.Uri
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
import com.veldalio.radio.app.ui.podcast.all.PodcastEpisodesContainer
import org.koin.androidx.compose.koinViewModel

fun NavGraphBuilder.podcastEpisodesComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(
        route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.route,
        arguments = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.arguments
    ) { backStackEntry ->

        val id = backStackEntry.arguments?.getInt("id", 0)
        // A missing argument bundle or key falls back to an empty string, so decode never receives
        // null; an encoded value such as "A%20B" becomes "A B".
        val title = Uri.decode(backStackEntry.arguments?.getString("title", "")?: "")
        val author = Uri.decode(backStackEntry.arguments?.getString("author", "")?: "")
        val description = Uri.decode(backStackEntry.arguments?.getString("description", "")?: "")
        val endpoint = Uri.decode(backStackEntry.arguments?.getString("endpoint", "")?: "")
        val image = Uri.decode(backStackEntry.arguments?.getString("image", "")?: "")
        val navController = appState.getNavController
        // Route two graph levels up, naming the graph whose back stack entry owns the shared view
        // model; null when the destination sits fewer than two graphs deep.
        val destinationRoute = backStackEntry.destination.parent?.parent?.route

        // Without a grandparent graph the view model is scoped to the current owner
        val viewModel = if(destinationRoute == null) {
            koinViewModel<MainAppViewModel>()
        } else {
            // Keyed on backStackEntry so the lookup runs once per entry rather than on every
            // recomposition; getBackStackEntry throws if that route is not on the back stack.
            val rootGraphBackStackEntry = remember(backStackEntry) { navController.getBackStackEntry(destinationRoute) }
            koinViewModel<MainAppViewModel>(viewModelStoreOwner = rootGraphBackStackEntry)
        }
        Column(modifier = Modifier.padding(paddingValues), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            PodcastEpisodesContainer(
                id = id,
                title = title,
                author = author,
                description = description,
                podcastUrl = endpoint,
                image = image,
                themeColor = themeColor,
                mainAppViewModel = viewModel,
                onNavigate = { dest ->
                    appState.getNavController.navigate(dest) {
                        // Avoids stacking a second copy when the destination is already on top.
                        launchSingleTop = true
                    }
                },
                onNavigateToPodcast = { id ->
                    viewModel.loadPodcastById(id = id.toString(), navigateCallback = {
                        appState.getNavController.navigate(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(it)) {
                            // Inclusive pop also removes the current episodes entry, so switching
                            // podcasts replaces this screen instead of piling episode screens onto
                            // the back stack.
                            popUpTo(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.route) {
                                inclusive = true
                            }
                            launchSingleTop = true
                        }
                    })
                },
                onPopBackStack = { appState.getNavController.popBackStack() }
            )
        }
    }
}
