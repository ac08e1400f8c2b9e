/*
 * Builds the nested navigation graph for the main app's content screens and hands the screens'
 * setup to contentNavGraph, passing callbacks that act on the shared root navigation state. The
 * podcast callback loads an episode by id, the web view callback opens the web view route, and the
 * trailing lambda handles logout. Logout runs in a fixed order: playback is paused on the main
 * thread, the logout event is logged and the user signed out on the IO dispatcher, and only then
 * does navigation to the splash screen run, back on the main thread.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_main

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.navigation

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.loadEpisodeById
import com.veldalio.radio.app.ui.flow.navigation.contentNavGraph
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState
import com.veldalio.radio.logging.event.UserLoggedOutEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@ExperimentalMaterialApi
@ExperimentalAnimationApi
fun NavGraphBuilder.rootMainContentComposable(
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    paddingValues: PaddingValues,
    oTPublishersHeadlessSDKClick:() -> Unit,
    featuresPopupClick:() -> Unit
) {

    // Entering the Content route lands on Home, since it is this graph's start destination.
    navigation(
        startDestination = NestedScreenItem.Root.RootMainApp.Content.Home.route,
        route = NestedScreenItem.Root.RootMainApp.Content.route
    ) {

        contentNavGraph(
            appState = localNavigationState.rootNavigation,
            paddingValues = paddingValues,
            mainAppViewModel = mainAppViewModel,
            themeColor = themeColor,
            oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick,
            featuresPopupClick = featuresPopupClick,
            onNavigateToPodcast = { episodeId, _ ->
                if (episodeId != null) {
                    // The callback's second argument is ignored, and a null episode id makes the
                    // call do nothing.
                    loadEpisodeById(
                        podId = episodeId,
                        navState = localNavigationState,
                        viewModel = mainAppViewModel
                    )
                }
            },
            openWebView = { url, title ->
                localNavigationState.rootNavigation.getNavController.navigate(
                    NestedScreenItem.Root.RootMainApp.WebView.getRouteFormatted(title, url)
                ) {
                    // Keeps a second copy of the web view destination from being pushed when that
                    // same route is already on top of the back stack.
                    launchSingleTop = true
                }
            }
        ) {
            // Logout: stop playback, sign out and return to the splash screen
            MainScope().launch { mainAppViewModel.musicServiceConnection.pause() }
            // The uid is read before logout() is called, so the logged event carries the id of the
            // user who was signed in.
            CoroutineScope(Dispatchers.IO).launch {
                mainAppViewModel.iLogger.event(
                    UserLoggedOutEvent(mainAppViewModel.authenticator.findUid())
                )

                mainAppViewModel.authenticator.logout()
                // Navigation is launched only after logout() returns, and it goes back through
                // MainScope so the NavController is driven from the main thread, not the IO
                // dispatcher.
                MainScope().launch {
                    localNavigationState.rootNavigation.getNavController.navigate(
                        NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route) {
                        // Popping RootMainApp inclusively clears the whole main-app graph, so
                        // pressing back on the splash screen cannot return to the content screens.
                        popUpTo(NestedScreenItem.Root.RootMainApp.route) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
        }
    }
}
