package com.veldalio.radio.app.ui.flow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.flow.navigation.parentSharedViewModel

/**
 * Favourite-channel step of the start-up flow: the new-app banner with the channel list. The
 * chosen channel is stored by the banner; then onChosenRadioChannel runs and the flow moves on to
 * the next step ("parent" ends the flow through onDone).
 */
@Composable
fun AppChooseChannelScreen(
    appState: MultiNavigationAppState,
    nextScreen: String?,
    logo: String?,
    headerImageUrl: String?,
    themeColor: Color,
    onChosenRadioChannel: () -> Unit,
    onDone: () -> Unit
) {
    // Shared with the other steps of the flow through the entry two graph levels up.
    val entry = remember(appState) {
        appState.getNavController.getBackStackEntry(
            NestedScreenItem.Root.RootSplashLogin.Flow.AppChooseChannel.route
        )
    }
    val viewModel: ConfirmUserStepsViewModel = entry.parentSharedViewModel(appState.getNavController)
    val channels by viewModel.channels.collectAsState()

    NewAppBannerScreen(
        nextPath = nextScreen,
        backgroundImageUrl = logo,
        headerImageUrl = headerImageUrl,
        themeColor = themeColor,
        channels = channels,
        viewModel = viewModel
    ) {
        onChosenRadioChannel()
        // "parent" ends the flow through onDone. Any other route is navigated to, and null
        // navigates nowhere.
        when (it) {
            "parent" -> onDone()
            else -> it?.let { route ->
                appState.getNavController.navigate(route) {
                    launchSingleTop = true
                }
            }
        }
    }
}
