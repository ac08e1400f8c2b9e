/*
 * Registers the podcast episode destination in a navigation graph and renders it. The destination
 * reads an episode from its arguments and obtains two Koin view models. It passes both to
 * PodcastCurrentEpisodeContainer inside a column padded by the caller's insets. The container's
 * callbacks use appState's nav controller either to open a podcast's episode list or to pop the
 * back stack.
 */
package com.veldalio.radio.app.ui.flow.graphs.podcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.PaddingValues
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.podcast.EpisodeAboutViewModel
import com.veldalio.radio.app.ui.podcast.episodes.PodcastCurrentEpisodeContainer
import com.veldalio.radio.app.utils.getEpisode
import com.veldalio.radio.core.network.model.Podcast
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.podcastEpisodeComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
) {
    composable(
        route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.route,
        arguments = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.arguments,
    ) { backStackEntry ->
        val episode = backStackEntry.arguments?.getEpisode()

        // View models are scoped to the grandparent graph's back stack entry when there is one
        val parentRoute = backStackEntry.destination.parent?.parent?.route
        // With no grandparent route, koinViewModel() uses this composable's default owner.
        // Otherwise the grandparent entry owns the instance, so it lives as long as that entry and
        // can be shared with other destinations under it.
        val mainAppViewModel: MainAppViewModel = if (parentRoute == null) {
            koinViewModel()
        } else {
            // Keyed on backStackEntry, the lookup is not repeated on each recomposition.
            // getBackStackEntry throws if the route is not on the back stack.
            val parentEntry = remember(backStackEntry) {
                appState.getNavController.getBackStackEntry(parentRoute)
            }
            koinViewModel(
                viewModelStoreOwner = parentEntry,
            )
        }

        // This resolves the owner the same way, separately, so both view models share one store.
        val episodeAboutViewModel: EpisodeAboutViewModel = if (parentRoute == null) {
            koinViewModel()
        } else {
            val parentEntry = remember(backStackEntry) {
                appState.getNavController.getBackStackEntry(parentRoute)
            }
            koinViewModel(
                viewModelStoreOwner = parentEntry,
            )
        }

        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            PodcastCurrentEpisodeContainer(
                episode = episode,
                themeColor = themeColor,
                viewModel = episodeAboutViewModel,
                mainAppViewModel = mainAppViewModel,
                onNavigateToPodcast = { podcast: Podcast ->
                    appState.getNavController.navigate(
                        route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(
                            podcast = podcast,
                        )
                    ) {
                        // An existing episodes-list entry is removed, itself included, so a new
                        // podcast replaces that screen instead of stacking another.
                        popUpTo(
                            NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.route,
                        ) {
                            inclusive = true
                        }
                        // If the target is already on top, no duplicate copy is pushed.
                        launchSingleTop = true
                    }
                },
                onPopBackStack = {
                    appState.getNavController.popBackStack()
                },
            )
        }
    }
}
