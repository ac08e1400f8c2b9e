/*
 * Registers the Discovery tab screen in a navigation graph. Forward and pop transitions both go
 * through the shared bottom tab helpers, so the slide direction depends only on tab order and not
 * on whether the user went back. The screen body only forwards the view model, theme colour,
 * padding and callbacks to DiscoveryNavScreen.
 */
package com.veldalio.radio.app.ui.flow.graphs.navtabs

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideIntoContainer
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideOutContainer
import com.veldalio.radio.app.ui.main.DiscoveryNavScreen

fun NavGraphBuilder.discoveryGraph(
    mainAppViewModel: MainAppViewModel,
    themeColor: Color,
    paddingValues: PaddingValues,
    onNavigateToPodcast: (podId: String, podCat: String?) -> Unit,
    openWebView: (url: String, title: String?) -> Unit
) {
    // Passing this hands the transition scope, which holds the initial and target entries, to the
    // helpers that compare tab positions.
    composable(route = NestedScreenItem.Root.RootMainApp.Content.Discovery.route,
        enterTransition = {
            bottomTabsSlideIntoContainer(this)
        }, exitTransition = {
            bottomTabsSlideOutContainer(this)
        },
        popEnterTransition = {
            bottomTabsSlideIntoContainer(this)
        },
        popExitTransition = {
            bottomTabsSlideOutContainer(this)
        }
    ) {

        DiscoveryNavScreen(
            mainAppViewModel = mainAppViewModel,
            themeColor = themeColor,
            values = paddingValues,
            onNavigateToPodcast = onNavigateToPodcast,
            openWebView = openWebView
        )
    }
}
