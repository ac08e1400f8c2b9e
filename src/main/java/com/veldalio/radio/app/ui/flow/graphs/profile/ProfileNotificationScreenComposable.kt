/*
 * Registers a navigation destination that shows the notification settings screen. It resolves two
 * view models, scoped to the grandparent graph's back stack entry when one exists so that they
 * share state with the other screens of that graph. It reads the channel list and the header image
 * from the main view model as Compose state and marks the screen as visited. It then lays out an
 * app bar, whose back button pops to the profile screen, above the notification view. On Android
 * 13 and later it asks for the notification permission while that permission is not granted.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import android.Manifest
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.notification.NotificationView
import org.koin.compose.viewmodel.koinViewModel

/**
 * [NavGraphBuilder] route name: [NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileNotificationScreen]:
 * */
@OptIn(ExperimentalPermissionsApi::class)
fun NavGraphBuilder.profileNotificationScreenComposable(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
) {
    // The lambda receives the back stack entry for this route, and its destination hierarchy is
    // used below to find the owner that the view models are scoped to.
    composable(route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileNotificationScreen.route) { navBackStack ->
        val navController = appState.getNavController
        // View models are shared with the grandparent graph entry when there is one
        val confirmRoute = navBackStack.destination.parent?.parent?.route
        // Without a grandparent route, koinViewModel() falls back to the current
        // ViewModelStoreOwner, which is this entry, so the view model is not shared with other
        // screens.
        val confirmViewModel : ConfirmUserStepsViewModel = if (confirmRoute == null) {
            koinViewModel()
        } else {
            koinViewModel(
                viewModelStoreOwner = remember(navBackStack) {
                    // getBackStackEntry throws if the route is not on the back stack. remember,
                    // keyed on this entry, runs the lookup once per entry and not on every
                    // recomposition.
                    navController.getBackStackEntry(confirmRoute)
                }
            )
        }
        // This is the same expression as confirmRoute, so both view models use the same owner.
        val mainAppRoute = navBackStack.destination.parent?.parent?.route
        val mainAppActivityViewModel : MainAppViewModel = if (mainAppRoute == null) {
            koinViewModel()
        } else {
            koinViewModel(
                viewModelStoreOwner = remember(navBackStack) {
                    appState.getNavController.getBackStackEntry(mainAppRoute)
                }
            )
        }
        // collectAsState subscribes to the flow, and reading .value here makes the whole
        // destination recompose on each emission.
        val channels = mainAppActivityViewModel.channels.collectAsState().value
        val headerImage = mainAppActivityViewModel.headerImage.collectAsState().value

        /** Marks the notification screen as visited. */
        confirmViewModel.setVisited("notificationScreen")

        Column(
            modifier = Modifier.padding(paddingValues = paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The content lambda's inner padding, it, is passed on to NotificationView so that its
            // content sits below the top bar.
            Scaffold(
                topBar = {
                    AppBarWithBackButton(
                        backgroundColor = themeColor,
                        title = "Varsler",
                        backgroundImagePath = headerImage,
                        backButtonClick = {
                            appState.getNavController.popBackStack(NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route, inclusive = false)
                        }
                    )
                },
                content = {
                    val permissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        rememberPermissionState(
                            Manifest.permission.POST_NOTIFICATIONS,
                        ) else null

                    LaunchedEffect(permissionState) {
                        // Below API 33 permissionState is null. The comparison is then true, but
                        // the safe call makes the request a no-op. The effect is keyed on the
                        // state object, so it runs once per remembered instance, not on every
                        // status change.
                        if (permissionState?.status != PermissionStatus.Granted) {
                            permissionState?.launchPermissionRequest()
                        }
                    }
                    val pref = mainAppActivityViewModel.pref
                    NotificationView(themeColor, channels, pref, it, mainAppViewModel = mainAppActivityViewModel, confirmViewModel = confirmViewModel)

                }
            )
        }
    }
}
