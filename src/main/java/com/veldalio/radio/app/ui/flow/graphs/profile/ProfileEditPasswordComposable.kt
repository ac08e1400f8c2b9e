/*
 * Registers the edit-password destination and renders it in a padded column. Its view model is
 * scoped to the grandparent graph's back stack entry when that graph has a route, so its state
 * survives leaving this screen while that graph stays on the stack; otherwise the view model
 * belongs to this entry.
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
import com.veldalio.radio.app.ui.profile.EditPasswordViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.EditPasswordScreen
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.profileEditPasswordComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileEditPassword.route) { backStackEntry ->
        val mainAppGraphRoute = backStackEntry.destination.parent?.parent?.route
        val navController = appState.getNavController

        // Share the view model with the enclosing graph's back stack entry when there is one
        val viewModel: EditPasswordViewModel = if (mainAppGraphRoute == null) {
            koinViewModel()
        } else {
            val parentEntry = remember(backStackEntry) {
                // Keyed on backStackEntry so the lookup runs once per entry; getBackStackEntry
                // throws if the route is not on the back stack.
                navController.getBackStackEntry(mainAppGraphRoute)
            }
            koinViewModel(viewModelStoreOwner = parentEntry)
        }
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Remembered per appState so the lambda stays the same across recompositions;
            // inclusive = false keeps the profile screen and pops everything above it.
            val popToProfile: () -> Unit = remember(appState) {
                {
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileMyScreen.route,
                        inclusive = false,
                        saveState = false
                    )
                }
            }
            EditPasswordScreen(
                topBarText = "Endre passord",
                themeColor = themeColor,
                validationViewModel = viewModel,
                pop = popToProfile
            )

        }
    }
}
