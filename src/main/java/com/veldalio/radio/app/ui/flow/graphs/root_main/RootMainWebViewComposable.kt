/*
 * Registers the web view destination, which reads the url and title string arguments from its back
 * stack entry. Either value is null if the entry has no arguments. The close callback removes this
 * destination from the root back stack.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_main

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState
import com.veldalio.radio.app.ui.main.WebViewComponent

@ExperimentalMaterialApi
@ExperimentalAnimationApi
fun NavGraphBuilder.rootMainWebViewComposable(
    themeColor: Color
) {
    composable(
        NestedScreenItem.Root.RootMainApp.WebView.route,
        arguments = NestedScreenItem.Root.RootMainApp.WebView.arguments
    ) { entry ->

        WebViewComponent(
            themeColor = themeColor,
            url = entry.arguments?.getString("url"),
            title = entry.arguments?.getString("title"),
        ) {
            // With inclusive set, the web view entry itself is popped, revealing the screen below
            // it; saveState false discards its state so reopening it starts fresh.
            localNavigationState.rootNavigation.getNavController.popBackStack(
                route = NestedScreenItem.Root.RootMainApp.WebView.route,
                inclusive = true,
                saveState = false)
        }
    }
}
