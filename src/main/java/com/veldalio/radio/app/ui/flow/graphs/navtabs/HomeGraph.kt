/*
 * Registers the Home tab screen in a navigation graph, using the same shared tab helpers for both
 * forward and pop transitions. Since Home is first in the tab order, leaving it always slides
 * content toward the left, and entering it slides in from the left. Its parameters are passed
 * straight through to HomeNavScreen.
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
import com.veldalio.radio.app.ui.main.HomeNavScreen

fun NavGraphBuilder.homeGraph(
    mainAppViewModel: MainAppViewModel,
    paddingValues: PaddingValues,
    themeColor: Color,
    onNavigateToPodcast: (podId: String, podCat: String?) -> Unit,
    openWebView: (url: String, title: String?) -> Unit
) {

    // Each lambda runs with the transition scope as this, so the helpers see both the entry being
    // left and the one being shown.
    composable(
        route = NestedScreenItem.Root.RootMainApp.Content.Home.route,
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

        // paddingValues is passed under the name values, the parameter HomeNavScreen takes.
        HomeNavScreen(
            mainAppViewModel = mainAppViewModel,
            themeColor = themeColor,
            values = paddingValues,
            onNavigateToPodcast = onNavigateToPodcast,
            openWebView = openWebView
        )
    }
}
