/*
 * Registers a nested navigation graph of setup screens under the RootSplashLogin.Flow route. It
 * starts at CalculateScreens and slides screens in and out over 300 ms: leftward going forward and
 * rightward on back. Most destinations look up their next route in `paths`, keyed by their own
 * route, and hand it to the screen together with `onDone`, which leaves the flow. The notification
 * and interest destinations take ConfirmUserStepsViewModel from Koin, scoped to the enclosing
 * graph's back stack entry when there is one, so both screens can share one instance. Navigation
 * between screens goes through `appState.getNavController`.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_splash

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.AppChooseChannelScreen
import com.veldalio.radio.app.ui.flow.CalculateScreen
import com.veldalio.radio.app.ui.flow.InterestScreen
import com.veldalio.radio.app.ui.flow.LoadingScreen
import com.veldalio.radio.app.ui.flow.MissingProfileDataScreen
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootSplashLogin
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootSplashLogin.Flow
import com.veldalio.radio.app.ui.flow.NotificationScreen
import com.veldalio.radio.app.ui.flow.OneTrustScreen
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import org.koin.compose.viewmodel.koinViewModel
import java.util.LinkedHashMap

/**
 * `paths` is read only with plain lookups, so a route with no entry gives the screen a null next
 * path.
 */
fun NavGraphBuilder.flowNavGraph(
    themeColor: Color,
    headerImageUrl: String?,
    neutralImageUrl: String?,
    paths: LinkedHashMap<String, String>,
    prefs: DataStore<Preferences>,
    appState: MultiNavigationAppState,
    mainAppViewModel: MainAppViewModel,
    oTPublishersHeadlessSDKClick: () -> Unit,
    onChosenRadioChannel: () -> Unit,
    onDone: () -> Unit,
) =
    navigation(
        startDestination = Flow.CalculateScreens.route,
        route = RootSplashLogin.Flow.route,
        enterTransition = {
            slideIntoContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = tween(300)
            )
        },
        exitTransition = {
            slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = tween(300)
            )
        },
        popEnterTransition = {
            slideIntoContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Right,
                animationSpec = tween(300)
            )
        },
        popExitTransition = {
            slideOutOfContainer(
                towards = AnimatedContentTransitionScope.SlideDirection.Right,
                animationSpec = tween(300)
            )
        }
    ) {
        composable(route = Flow.NotificationScreen.route) {
            // The cast throws ClassCastException if `getNavController` is not a NavController at
            // runtime.
            val navCon = appState.getNavController as NavController
            // Share the view model with the back stack entry of the enclosing graph when there is one
            val parentRoute = it.destination.parent?.parent?.route
            // `destination.parent` is this flow graph and its parent is the graph that contains
            // it. When that route is null, `koinViewModel()` scopes the model to this entry alone,
            // so the notification and interest screens would get separate instances.
            val userModalViewModel: ConfirmUserStepsViewModel = if (parentRoute == null) {
                koinViewModel()
            } else {
                // `remember(it)` keeps the lookup for the life of this back stack entry instead of
                // repeating it on every recomposition. `getBackStackEntry` throws
                // IllegalArgumentException if the parent route is not on the back stack.
                val parentEntry = remember(it) { navCon.getBackStackEntry(parentRoute) }
                koinViewModel(viewModelStoreOwner = parentEntry)
            }

            // `collectAsState()` with no initial value reads the StateFlow's current value and
            // recomposes this screen whenever `channels` emits.
            val channelListData = userModalViewModel.channels.collectAsState().value

            // This is null when `paths` has no entry for the notification route.
            val forwardScreen = paths[Flow.NotificationScreen.route]
            // The callback is rebuilt only when `appState` or `onDone` changes. The string
            // "parent" exits the flow through `onDone`, null does nothing, and any other route is
            // navigated to with `launchSingleTop`, so a route already on top is not pushed twice.
            // For example, "parent" calls `onDone`, while `Flow.InterestScreen.route` opens the
            // interest screen.
            val backToStart: (String?) -> Unit = remember(appState,onDone) {
                { navigateScreen->
                    if (navigateScreen == "parent") {
                        onDone()
                    } else {
                        navigateScreen?.let {
                            appState.getNavController.navigate(route = it){ launchSingleTop = true }
                        }
                    }
                }
            }

            NotificationScreen(
                channels = channelListData,
                themeColor = themeColor,
                headerImageUrl = headerImageUrl,
                imageUrl = neutralImageUrl,
                viewModel = userModalViewModel,
                nextPath = forwardScreen,
                prefs = prefs,
                onNavigate = backToStart
            )
        }

        composable(route = Flow.InterestScreen.route) {
            val navCon = appState.getNavController as NavController
            // Share the view model with the back stack entry of the enclosing graph when there is one
            val parentRoute = it.destination.parent?.parent?.route
            val userModalViewModel: ConfirmUserStepsViewModel = if (parentRoute == null) {
                koinViewModel()
            } else {
                val parentEntry = remember(it) { navCon.getBackStackEntry(parentRoute) }
                koinViewModel(viewModelStoreOwner = parentEntry)
            }

            // `observeAsState()` yields null until the LiveData holds a value, and that null
            // becomes an empty list here.
            val interests = userModalViewModel.adCategoriesFromServer.observeAsState().value ?: emptyList()
            val forwardScreen = paths[Flow.InterestScreen.route]

            // This works the same way as the notification callback: "parent" ends the flow, null
            // is ignored and any other route is opened single-top.
            val backToStart: (String?) -> Unit = remember(appState,onDone) {
                { navigateScreen->
                    if (navigateScreen == "parent") {
                        onDone()
                    } else {
                        navigateScreen?.let {
                            appState.getNavController.navigate(route = it){ launchSingleTop = true }
                        }
                    }
                }
            }

            InterestScreen(
                themeColor = themeColor,
                imageUrl = neutralImageUrl,
                backgroundImageUrl = headerImageUrl,
                viewModel = userModalViewModel,
                nextPath = forwardScreen,
                mainAppViewModel = mainAppViewModel,
                adCategories = interests,
                onNavigate = backToStart
            )
        }

        // This screen gets `appState` and its next route and moves on by itself, so no navigation
        // callback is built here.
        composable(route = Flow.MissingProfileData.route) {
            val forwardScreen = paths[Flow.MissingProfileData.route]

            MissingProfileDataScreen(
                themeColor = themeColor,
                mainAppViewModel = mainAppViewModel,
                nextScreen = forwardScreen,
                appState = appState,
                onDone = onDone
            )
        }

        composable(route = Flow.AppChooseChannel.route) {
            val forwardScreen = paths[Flow.AppChooseChannel.route]

            AppChooseChannelScreen(
                appState = appState,
                nextScreen = forwardScreen,
                logo = neutralImageUrl,
                headerImageUrl = headerImageUrl,
                themeColor = themeColor,
                onChosenRadioChannel = onChosenRadioChannel,
                onDone = onDone
            )
        }

        // The loading screen reads no next route, so it leaves only through `onDone`.
        composable(route = Flow.Loading.route) {
            LoadingScreen(
                mainAppViewModel = mainAppViewModel,
                onDone = onDone
            )
        }

        // This is the graph's start destination, and it receives `appState` rather than a route
        // taken from `paths`.
        composable(route = Flow.CalculateScreens.route) {
            CalculateScreen(
                mainAppViewModel = mainAppViewModel,
                appState = appState
            )
        }

        // The OneTrust screen gets the SDK click callback along with its next route, `appState`
        // and `onDone`.
        composable(route = Flow.OneTrustScreen.route) {
            val forwardScreen = paths[Flow.OneTrustScreen.route]

            OneTrustScreen(
                nextScreen = forwardScreen,
                mainAppViewModel = mainAppViewModel,
                oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick,
                appState = appState,
                onDone = onDone
            )
        }
    }
