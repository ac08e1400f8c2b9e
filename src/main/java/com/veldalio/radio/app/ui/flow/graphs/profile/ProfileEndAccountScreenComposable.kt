/*
 * Registers the end-account destination in a navigation graph and shows EndAccountScreen with the
 * header image from a shared MainAppViewModel. On confirming the delete dialog, an IO coroutine
 * sets the delete flag and then calls deleteUser. On Success it pauses playback and calls
 * resetToLogin; any other status shows an error toast. Cancel pops back to the profile screen.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import org.koin.compose.viewmodel.koinViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.dialog.deleteUserDialog
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.profile.EndAccountScreen
import com.veldalio.radio.app.ui.profile.toastErrorMsg
import com.veldalio.radio.core.models.enums.AuthenticationStatus

/**
 * resetToLogin runs only after deleteUser returns Success, and it is posted to the main
 * dispatcher.
 */
fun NavGraphBuilder.profileEndAccountScreenComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
    resetToLogin: () -> Unit,
) {
    composable(
        NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileEndAccountScreen.route
    ) { backStackEntry: NavBackStackEntry ->
        val navController = appState.getNavController
        // Scope the view model to the grandparent graph's back stack entry when there is one
        val parentRoute = backStackEntry.destination.parent?.parent?.route
        val viewModelMainApp: MainAppViewModel =
            if (parentRoute == null) {
                // Without a grandparent route, the view model resolves from the default owner
                // instead of a parent graph entry.
                koinViewModel()
            } else {
                // Keying remember on backStackEntry runs the lookup once per entry rather than on
                // each recomposition. getBackStackEntry throws if parentRoute is not on the back
                // stack.
                val parentEntry = remember(backStackEntry) {
                    navController.getBackStackEntry(parentRoute)
                }
                koinViewModel(viewModelStoreOwner = parentEntry)
            }

        val context = LocalContext.current

        // collectAsState recomposes this screen whenever headerImage emits, so the header follows
        // the view model's value.
        val headerImage by viewModelMainApp.headerImage.collectAsState()
        Column(
            modifier = Modifier
                .padding(paddingValues = paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Cancel pops to ProfileMyScreen with inclusive = false, so that screen stays on top
            // and only the screens above it are removed.
            EndAccountScreen(
                header = "Avslutt konto",
                themeColor = themeColor,
                headerImageUrl = headerImage,
                deleteUserOnClick = {
                    deleteUserDialog(
                        context = context,
                    ) {
                        // A fresh scope is used here rather than one tied to this destination, so
                        // the deletion is not cancelled if the screen leaves composition.
                        CoroutineScope(Dispatchers.IO).launch {
                            // Marked while the uid is still known: the account's node stays behind.
                            viewModelMainApp.firebaseRepository.setDeleteFlag(true)
                            val response =
                                viewModelMainApp.authenticator.deleteUser()

                            // Every status other than Success falls to the toast branch. That
                            // branch runs on the IO thread, and the delete flag set above stays as
                            // it is.
                            when (response) {
                                // This branch also runs on an IO thread, so both the pause and the
                                // navigation reset are launched onto the main thread.
                                AuthenticationStatus.Success -> {
                                    MainScope().launch {
                                        viewModelMainApp.musicServiceConnection.pause()
                                    }
                                    CoroutineScope(Dispatchers.Main).launch {
                                        resetToLogin()
                                    }
                                }

                                else -> toastErrorMsg(
                                    "Beklager det skjedde en feil, prøv igjen senere",
                                    context = context
                                )
                            }
                        }
                    }
                },
                cancelOnClick = {
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileMyScreen.route,
                        inclusive = false
                    )
                },
            )
        }
    }
}
