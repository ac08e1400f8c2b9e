/*
 * Adds the profile licenses destination to a navigation graph and renders LicensesScreen in a
 * Column padded by the caller's insets. Its MainAppViewModel comes from Koin, scoped to the
 * grandparent graph's back stack entry when the destination has one. Going back pops the stack
 * down to the profile screen, which stays.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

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
import com.veldalio.radio.app.ui.profile.LicensesScreen
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.profileLicensesScreenComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    val route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileLicensesScreen.route
    composable(
        route = route
    ) {
        val parentNavController = appState.getNavController
        // The view model is shared with the grandparent graph's back stack entry when there is one
        val parentRoute = it.destination.parent?.parent?.route
        val viewModel: MainAppViewModel = if (parentRoute == null) {
            // With no grandparent route, Koin uses the local owner, so the model belongs to this
            // screen alone.
            koinViewModel()
        } else {
            val parentEntry =
                remember(it) { parentNavController.getBackStackEntry(parentRoute) }
            koinViewModel(viewModelStoreOwner = parentEntry)
        }
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Back pops with inclusive false, so every entry above the profile screen is removed,
            // this one included.
            LicensesScreen(
                themeColor = themeColor,
                topAppBarTitle = "Lisenser",
                mainAppViewModel = viewModel,
                onNavigateBack = {
                    appState.getNavController.popBackStack(
                        route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route,
                        inclusive = false
                    )
                }
            )
        }
    }
}
