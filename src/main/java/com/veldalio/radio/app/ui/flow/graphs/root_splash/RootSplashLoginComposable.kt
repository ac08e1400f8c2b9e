/*
 * Builds the nested splash/login navigation graph and starts it at the onboarding flow when the
 * user is already logged in, otherwise at the splash/login screen. When splash/login completes, a
 * background coroutine reads stored preferences and then switches to the main thread to log a
 * login event and open the flow. When the flow completes, it navigates to the main app graph and
 * removes the whole splash/login graph from the back stack. Both hand-offs use the navigation
 * controller held by localNavigationState.rootNavigation.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_splash

import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.navigation
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.logging.event.UserLoggedInEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import timber.log.Timber

fun NavGraphBuilder.rootSplashLoginComposable(
    themeColor: Color,
    mainAppViewModel: MainAppViewModel,
    splashScreenUrl: String?,
    headerImageUrl: String?,
    neutralImageUrl: String?,
    userLoggedIn: Boolean,
    paths: LinkedHashMap<String, String>,
    onChosenRadioChannel: () -> Unit,
    oTPublishersHeadlessSDKClick: () -> Unit
) {

    // Root Graph
    navigation(
        startDestination = if(!userLoggedIn) NestedScreenItem.Root.RootSplashLogin.SplashLogin.route else NestedScreenItem.Root.RootSplashLogin.Flow.route,
        route = NestedScreenItem.Root.RootSplashLogin.route
    ) {
        // Null image URLs become empty strings here, but the flow graph below receives them
        // unchanged as nullable values.
        splashLoginNavGraph(
            themeColor = themeColor,
            splashScreenUrl = splashScreenUrl ?: "",
            headerImageUrl = headerImageUrl ?: "",
            neutralImageUrl = neutralImageUrl ?: "",
            appState = localNavigationState.rootNavigation,
        ) {
            // The trailing lambda runs when splash/login completes; the preference read is
            // suspending, so it runs off the main thread.
            CoroutineScope(Dispatchers.Default).launch {
                // firstOrNull takes only the current snapshot; if the flow completes without
                // emitting, preferences is null and both flags below read as null.
                val preferences = mainAppViewModel.pref.data.firstOrNull()
                val notificationsDone = preferences?.get(AppDataStore.NOTIFICATION_DONE_KEY)
                val interestsDone = preferences?.get(AppDataStore.INTEREST_DONE_KEY)

                // Both onboarding flags are only logged here; they do not affect the navigation
                // that follows.
                Timber.i("LetcheckThiusVAlues: notif: $notificationsDone, interest: $interestsDone")

                // Navigation and the logger call are moved to the main thread, where NavController
                // calls are expected.
                MainScope().launch {
                    mainAppViewModel.iLogger.event(UserLoggedInEvent())
                    // The login event is logged just before the flow screen is opened.
                    localNavigationState.rootNavigation.getNavController.navigate(
                        NestedScreenItem.Root.RootSplashLogin.Flow.route
                    ) {
                        popUpTo(NestedScreenItem.Root.RootSplashLogin.route) // Making sure its baked into the back stack but not poping it!
                        launchSingleTop = true // Making sure we only instantiate our destination once
                    }
                }
            }
        }

        flowNavGraph(
            themeColor = themeColor,
            headerImageUrl = headerImageUrl,
            neutralImageUrl = neutralImageUrl,
            paths = paths,
            prefs = mainAppViewModel.pref,
            appState = localNavigationState.rootNavigation,
            mainAppViewModel = mainAppViewModel,
            oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick,
            onChosenRadioChannel = onChosenRadioChannel,
            onDone = {
                MainScope().launch {
                    // An IllegalStateException from navigate is logged rather than allowed to
                    // crash the coroutine.
                    try {
                        localNavigationState.rootNavigation.getNavController.navigate(
                            NestedScreenItem.Root.RootMainApp.route
                        ) {
                            // Popping the splash/login graph inclusively means Back from the main
                            // app cannot return to splash or onboarding.
                            popUpTo(route = NestedScreenItem.Root.RootSplashLogin.route) {
                                inclusive = true // Making sure we pop in fact the root as well!
                            }
                            launchSingleTop = true // Making sure we only instantiate our destination once
                        }
                    }catch (e: IllegalStateException){
                        Timber.e(e)
                    }
                }
            }
        )
    }
}
