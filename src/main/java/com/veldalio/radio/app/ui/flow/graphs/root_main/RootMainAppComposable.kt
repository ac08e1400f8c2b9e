/*
 * Registers a nested navigation graph for the main app. Its start destination, "entry", shows no
 * UI and only runs a deep-link effect. That effect reads the launch intent's extras, asks
 * getStartDestination for a route, replaces "entry" with the content graph and then navigates to
 * that route, adding the podcast screen for podcast links. It ends by asking the view model to
 * reload a home carousel chosen from the extras. The content and web view destinations come from
 * rootMainContentComposable and rootMainWebViewComposable, which share the theme color.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_main

import android.content.Intent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.getStartDestination
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationStates
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState
import timber.log.Timber

fun NavGraphBuilder.rootMainAppComposable(
    themeColor: Color,
    paddingValues: PaddingValues,
    mainAppViewModel: MainAppViewModel,
    intent: Intent?,
    modalSheetState: ModalBottomSheetState,
    oTPublishersHeadlessSDKClick : () -> Unit,
    featuresPopupClick : () -> Unit,
) {

    // "entry" is the start destination, so entering this graph always lands on the deep-link
    // effect first.
    navigation(
        startDestination = "entry",
        route = NestedScreenItem.Root.RootMainApp.route
    ) {
        composable("entry") {
            LaunchedEffectNavigateOnIntent(
                intent = intent,
                model = mainAppViewModel,
                states = localNavigationState,
                state = modalSheetState,
            )
        }

        rootMainContentComposable(
            themeColor = themeColor,
            mainAppViewModel = mainAppViewModel,
            paddingValues = paddingValues,
            featuresPopupClick = featuresPopupClick,
            oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick
        )

        rootMainWebViewComposable(
            themeColor = themeColor,
        )

    }
}

@Composable
private fun LaunchedEffectNavigateOnIntent(
    intent: Intent?,
    model : MainAppViewModel,
    states: MultiNavigationStates,
    state: ModalBottomSheetState
) {
    // Listening to any deep linking based intents
    LaunchedEffect(intent) {
        // When the intent is null every extra is null, so getStartDestination receives only nulls
        // in that case.
        val pxUrl = intent?.getStringExtra("px-url")
        val pxType = intent?.getStringExtra("px-type")
        val pxId = intent?.getStringExtra("px-id")
        val title = intent?.getStringExtra("title")
        val message = intent?.getStringExtra("message")
        val pxChannelId = intent?.getStringExtra("px-channelid")


        Timber.i("URLEXTRAS: ${intent?.extras}")

        // The returned route becomes the second navigation target, used only after the content
        // graph is already in place.
        val startDestination =  getStartDestination(pxId, pxType, pxUrl, title, message , model ,state )

        states.rootNavigation.getNavController.navigate(route = NestedScreenItem.Root.RootMainApp.Content.route) {
            // Removing "entry" inclusively keeps back navigation from returning to it, where
            // composing it again would start this effect again.
            popUpTo("entry"){
                inclusive = true
            }
        }

        states.rootNavigation.getNavController.navigate(startDestination) {

            // For a podcast link the podcast screen is pushed over Home; Home stays on the stack
            // (inclusive false) with its state saved so it can be restored.
            if(pxType == "podcast") {

                states.rootNavigation.getNavController.navigate(
                    NestedScreenItem.Root.RootMainApp.Content.Podcast.route
                ) {
                    // Pop up to the Home destination, saving its state
                    states.rootNavigation.getNavController.graph.startDestinationRoute?.let { route ->
                        popUpTo(NestedScreenItem.Root.RootMainApp.Content.Home.route) {
                            saveState = true
                            inclusive = false
                        }
                    }
                    // Avoid multiple copies of the same destination when
                    // reselecting the same item
                    launchSingleTop = true
                    // Restore state when reselecting a previously selected item
                    restoreState = true
                }

            }
        }

        // Reload the home carousel requested by the intent, or the channel's radio carousel
        model.reloadHomeCarousel(
            (intent?.getStringExtra("HomeContentContainerReloadCarousel") ?: when{
                // An explicit carousel extra takes precedence; otherwise a channel link with
                // px-channelid "42" reloads "radio-42", and any other type passes null.
                pxType == "channel" -> "radio-${pxChannelId}"
                else -> null
            })
        )
    }
}
