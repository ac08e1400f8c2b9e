/*
 * Adds the podcast new-episodes destination to the navigation graph, resolving the main-app and
 * podcast view models and rendering the episodes list inside a padded column. The list gets two
 * callbacks: one navigates forward, trimming the back stack to the podcast screen, and one pops
 * the back stack.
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
import com.veldalio.radio.app.ui.podcast.mine.NewEpisodesContainer
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.podcastNewEpisodeComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
    ) {
    composable(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastNewEpisodes.route) {
        val host = appState.getNavController

        // View models are scoped to the grandparent graph's back stack entry when there is one
        val parentRoute = it.destination.parent?.parent?.route

        // With no grandparent route, the default owner is used, so these models are not shared
        // with sibling screens.
        val mainApp: MainAppViewModel = if (parentRoute == null) {
            koinViewModel()
        } else {
            // Keyed on this entry so the lookup runs once per entry rather than on every
            // recomposition; getBackStackEntry throws if the route is not on the back stack.
            val parentBackStackEntry = remember(it) { host.getBackStackEntry(parentRoute) }
            koinViewModel(viewModelStoreOwner = parentBackStackEntry)
        }
        val minePodcastModel: MinePodcastViewModel = if (parentRoute == null) {
            koinViewModel()
        } else {
            val parentBackStackEntry = remember(it) { host.getBackStackEntry(parentRoute) }
            koinViewModel(viewModelStoreOwner = parentBackStackEntry)
        }



        Column(
            modifier = Modifier
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            // Arguments are positional: the third is the forward-navigation callback and the
            // fourth handles back.
            NewEpisodesContainer(
                themeColor,
                mainApp,
                minePodcastModel,
                { dest ->
                    appState.getNavController.navigate(dest) {
                        // Clears every entry above the podcast screen, including this one, while
                        // keeping the podcast screen itself.
                        popUpTo(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route) {
                            inclusive = false
                        }
                        // Stops a second copy of the destination being pushed when it is already
                        // on top.
                        launchSingleTop = true
                    }
                },
                { appState.getNavController.popBackStack() },
            )

        }

    }
}
