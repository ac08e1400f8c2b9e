/*
 * Adds the profile URLs destination to the navigation graph and shows a URL screen for it. A
 * UrlsViewModel is scoped to the parent graph's back stack entry, or to the current
 * ViewModelStoreOwner when there is no parent route. The "url" and "title" route arguments are
 * decoded and passed to UrlsScreen. Back presses return to the profile screen.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.PaddingValues
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.UrlsScreen
import com.veldalio.radio.app.ui.profile.UrlsViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * The theme colour and padding are passed straight through to the screen content.
 */
fun NavGraphBuilder.profileUrlsComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
){
    composable(
        route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileUrls.route
    ) { backStackEntry ->
        val navController = appState.getNavController
        // This is null when the destination has no parent, or when the parent graph has no route.
        val parentRoute = backStackEntry.destination.parent?.route
        // Share the view model with the parent graph's entry when there is one
        val viewModel : UrlsViewModel = if (parentRoute == null ) {
            // Composition fails with an error when no owner is provided.
            val parentEntry: ViewModelStoreOwner = LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
            koinViewModel(viewModelStoreOwner = parentEntry)
        }else{
            // Keyed on backStackEntry, so the parent lookup runs once per entry and not on every
            // recomposition.
            val parentEntry = remember(backStackEntry) {
                navController.getBackStackEntry(parentRoute)
            }
            koinViewModel(viewModelStoreOwner = parentEntry)
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(paddingValues)
        ) {
            // The decoded url has no fallback, unlike title, which falls back to an empty string.
            val url = Uri.decode(backStackEntry.arguments?.getString("url"))
            val title = Uri.decode(backStackEntry.arguments?.getString("title"))?:""
            // With inclusive set to false, popping stops at ProfileScreen and leaves it as the
            // visible destination.
            UrlsScreen(
                title = title,
                url = url,
                viewModel = viewModel,
                themeColor = themeColor,
                backPressed = {
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route,
                        false
                    )
                }
            )
        }
    }
}
