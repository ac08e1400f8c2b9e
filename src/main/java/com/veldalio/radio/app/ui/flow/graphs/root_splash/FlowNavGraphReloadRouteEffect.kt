package com.veldalio.radio.app.ui.flow.graphs.root_splash

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState

internal class FlowNavGraphReloadRouteEffect(
    private val mainAppViewModel: MainAppViewModel,
    private val appState: MultiNavigationAppState,
) {
    suspend fun run() {
        // A failed reload leaves the current screen unchanged.
        val nextRoute = try {
            mainAppViewModel.reloadRoute()
        } catch (e: Exception) {
            return
        }
        try {
            // Without a "start" entry nothing navigates. Navigation errors are ignored.
            nextRoute["start"]?.let {
                appState.getNavController.navigate(it)
            }
        } catch (e: Exception) {
        }
    }
}

/**
 * Works out the start-up steps still to do for the signed-in user's profile and opens the first
 * of them. A profile that could not be read leaves the current screen as it is.
 */
internal suspend fun checkSplashProfile(
    mainAppViewModel: MainAppViewModel,
    appState: MultiNavigationAppState
) {
    FlowNavGraphReloadRouteEffect(mainAppViewModel, appState).run()
}
