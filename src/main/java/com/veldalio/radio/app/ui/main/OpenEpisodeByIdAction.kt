/*
 * Opens an episode by id. It collapses an expanded bottom sheet, switches to the podcast tab, then
 * loads the episode and pushes its screen on top. All steps run in order in one launched
 * coroutine, so the tab switch always happens before the episode screen is opened.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.material.BottomSheetState
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenEpisodeByIdAction(
    private val scope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,
    private val appState: MultiNavigationAppState,
    private val viewModel: MainAppViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        scope.launch {
            if (bottomSheetState.isExpanded) {
                bottomSheetState.collapse()
            }
            // Switch to the podcast tab first, then open the loaded episode on top of it
            appState.getNavController.navigate(NestedScreenItem.Root.RootMainApp.Content.Podcast.route) {
                // Pops back to the graph's start destination and saves its state, so switching
                // tabs does not stack entries; when the start route is null, nothing is popped.
                appState.getNavController.graph.startDestinationRoute?.let { route ->
                    popUpTo(route) {
                        saveState = true
                    }
                }
                // A single top entry avoids a second copy of the tab, and restoreState brings back
                // that tab's saved stack.
                launchSingleTop = true
                restoreState = true
            }
            // The int id is passed as a string. If loading returns null, no episode screen opens
            // and the user stays on the podcast tab.
            viewModel.loadEpisodeById(id.toString())?.let { episode ->
                appState.getNavController.navigate(
                    NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.getRouteFormatted(episode)
                ) {
                    launchSingleTop = true
                }
            }
        }
    }
}
