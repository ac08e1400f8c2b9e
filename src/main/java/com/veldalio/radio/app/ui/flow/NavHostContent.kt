/*
 * Packs the root navigation host into an object that can be passed wherever composable content
 * taking padding is expected. Every input is fixed at construction, and the padding arrives only
 * when Compose calls invoke.
 */
package com.veldalio.radio.app.ui.flow

import android.content.Intent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.compose.NavHost
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.graphs.root_main.rootMainAppComposable
import com.veldalio.radio.app.ui.flow.graphs.root_splash.rootSplashLoginComposable
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState

/**
 * Implements the composable function type (PaddingValues) -> Unit, so an instance can stand in for
 * a content lambda; invoke receives the padding computed by the caller.
 */
class NavHostContent(private val themeColor: Color,
                     private val mainAppViewModel: MainAppViewModel,
                     private val splashScreenUrl: String,
                     private val headerImageUrl: String,
                     private val neutralImageUrl: String,
                     private val firstDestinationLoggedIn: Boolean?,
                     private val paths: LinkedHashMap<String, String>,
                     private val oTPublishersHeadlessSDKClick: () -> Unit,
                     private val intent: Intent,
                     private val modalSheetState: ModalBottomSheetState,
                     private val oTPublishersShowBannerClick: () -> Unit,): @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // Unlike the NavHost in AuthenticationFlowNavigationSetUp, this one always starts in the
        // splash/login graph, names its graph with the root route and uses no transitions.
        NavHost(
            navController = localNavigationState.rootNavigation.getNavController,
            startDestination = NestedScreenItem.Root.RootSplashLogin.route, modifier = Modifier
                .fillMaxSize(), route = NestedScreenItem.Root.route,
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None }) {

            // A null login state is passed on as false, and the empty lambda is the channel-chosen
            // callback.
            rootSplashLoginComposable(
                themeColor,
                mainAppViewModel,
                splashScreenUrl,
                headerImageUrl,
                neutralImageUrl,
                firstDestinationLoggedIn ?: false,
                paths,
                {},
                oTPublishersHeadlessSDKClick
            )

            // The main graph receives the banner consent callback, and its trailing features-popup
            // lambda opens the new-features popup through the view model.
            rootMainAppComposable(
                themeColor,
                paddingValues,
                mainAppViewModel,
                intent,
                modalSheetState,
                oTPublishersShowBannerClick
            ) { mainAppViewModel.showNewFeatures() }

        }
    }

}
