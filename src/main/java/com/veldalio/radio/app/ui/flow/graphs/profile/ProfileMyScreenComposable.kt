/*
 * Registers the "my profile" destination in a navigation graph and shows MyProfileScreen inside
 * the caller's padding. On entry, two view models come from Koin, scoped to the grandparent
 * graph's back stack entry when the destination has one, so they live as long as that entry rather
 * than this destination. The screen is then marked visited on the confirm-steps model. Its buttons
 * navigate to the edit, password and end-account destinations or pop back to the profile root, and
 * logout is handed to the caller.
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
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.MyProfileScreen
import org.koin.androidx.compose.koinViewModel

fun NavGraphBuilder.profileMyScreenComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
    resetToLogin: () -> Unit,
) {
    composable(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileMyScreen.route) { backstackentry ->
        val nav = appState.getNavController

        // View models are shared with the grandparent graph's back stack entry when there is one
        val parent = backstackentry.destination.parent?.parent?.route

        val confirmUserStepsViewModel: ConfirmUserStepsViewModel = if(parent!=null){
            // Keyed on the entry so the back stack lookup runs once per entry, not on every
            // recomposition. getBackStackEntry throws if that route is not on the back stack.
            val parentEntry = remember(backstackentry){
                nav.getBackStackEntry(parent)
            }
            koinViewModel(viewModelStoreOwner = parentEntry)
        }else{
            // With no grandparent route, the model is scoped to the default owner that Koin's
            // koinViewModel picks.
            koinViewModel()
        }

        val nav2 = appState.getNavController

        val parent2 = backstackentry.destination.parent?.parent?.route

        // This uses the same grandparent lookup as above, so both models share one owner.
        val mainAppViewModel: MainAppViewModel = if(parent2!=null){
            val parentEntry2 = remember(backstackentry){
                nav2.getBackStackEntry(parent2)
            }
            koinViewModel(viewModelStoreOwner = parentEntry2)
        }else{
            koinViewModel()
        }

        // Runs on every recomposition of this destination body, always with the fixed key
        // "MyProfileScreen".
        confirmUserStepsViewModel.setVisited("MyProfileScreen")

        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // Back pops to the ProfileScreen route with inclusive set to false, so ProfileScreen
            // stays on the stack and becomes the current screen.
            MyProfileScreen(
                title = "Min profil",
                themeColor = themeColor,
                confirmUserStepsViewModel = confirmUserStepsViewModel,
                mainAppViewModel = mainAppViewModel,
                onEditClick = {
                    appState.getNavController.navigate(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileEditProfileScreen.route){
                        // If the edit screen is already on top, navigation reuses it instead of
                        // stacking a second copy.
                        launchSingleTop = true
                    }
                },
                onPasswordEditClick = {
                    appState.getNavController.navigate(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileEditPassword.route){
                        launchSingleTop = true
                    }
                },
                onCancelAccount = {
                    appState.getNavController.navigate(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileEndAccountScreen.route){
                        launchSingleTop = true
                    }

                },
                backButtonClick = {
                    appState.getNavController.popBackStack(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route,false)
                },
                onLogoutClick = resetToLogin
            )
        }
    }
}
