package com.veldalio.radio.app.ui.flow

import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationStates
import com.veldalio.radio.core.network.model.Podcast

/**
 * Opens the episode list for the given podcast. The nested navigate runs while the outer call's
 * options are being built.
 */
internal fun navigateToEpisode(
    navState: MultiNavigationStates,
    podcast: Podcast
) {
    navState.rootNavigation.getNavController.navigate(
        NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(
            podcast
        ),
    ) {
        navState.rootNavigation.getNavController.navigate(
            NestedScreenItem.Root.RootMainApp.Content.Podcast.route
        ) {
            // Pops back to Home but keeps it and saves its state. The pop is skipped when the
            // graph has no start destination route.
            if (navState.rootNavigation.getNavController.graph.startDestinationRoute != null)
                popUpTo(NestedScreenItem.Root.RootMainApp.Content.Home.route) {
                    saveState = true
                    inclusive = false
                }
            launchSingleTop = true
            restoreState = true
        }
    }
}
