/*
 * Builds the Profile tab as a nested navigation graph that starts at ProfileScreen and registers
 * its eleven screens. Each screen gets the shared app state, theme colour and padding. Three
 * callbacks pass through from the caller to the screens that use them: feature popup, headless SDK
 * click and reset to login. The transitions slide left when moving forward and right when going
 * back, each over 300 ms with no delay. These slides are used only when the bottom-tab helper
 * returns null.
 */
package com.veldalio.radio.app.ui.flow.graphs.navtabs

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.navigation

import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideIntoContainer
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideOutContainer
import com.veldalio.radio.app.ui.flow.graphs.profile.profileAdScreenComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileDeveloperPlayerDetails
import com.veldalio.radio.app.ui.flow.graphs.profile.profileEditPasswordComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileEditProfileScreenComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileEndAccountScreenComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileLicensesScreenComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileMyScreenComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileNotificationScreenComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileUrlsComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileScreenComposable
import com.veldalio.radio.app.ui.flow.graphs.profile.profileSoundQualityComposable
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState

/**
 * The callbacks are passed along unchanged and never called here. Whether and when they run
 * depends only on the screens that receive them.
 */
@OptIn(ExperimentalAnimationApi::class, ExperimentalFoundationApi::class)
fun NavGraphBuilder.profileNavGraph(
    themeColor: Color,
    appState: MultiNavigationAppState,
    paddingValues: PaddingValues,
    featuresPopupClick: ()-> Unit,
    oTPublishersHeadlessSDKClick: ()-> Unit,
    resetToLogin: () -> Unit
){
    // Unlike the Podcast graph, this graph has no special case for particular routes. The slide
    // direction depends only on whether the move is a pop, and the bottom-tab helper decides
    // first.
    navigation(
        route = NestedScreenItem.Root.RootMainApp.Content.Profile.route,
        startDestination = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileScreen.route,
        enterTransition = {
            bottomTabsSlideIntoContainer(this) ?: slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Left, tween(300,0)
            )
        },
        exitTransition = {
            bottomTabsSlideOutContainer(this) ?: slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Left, tween(300,0)
            )
        },
        popEnterTransition = {
            bottomTabsSlideIntoContainer(this) ?: slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Right, tween(300,0)
            )
        },
        popExitTransition = {
            bottomTabsSlideOutContainer(this) ?: slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Right, tween(300,0)
            )
        }
    ){
        // ProfileScreen is the start destination. It is the only screen that receives
        // featuresPopupClick and oTPublishersHeadlessSDKClick.
        profileScreenComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues,
            oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick,
            featuresPopupClick = featuresPopupClick
        )

        profileNotificationScreenComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues
        )

        profileAdScreenComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues
        )

        profileSoundQualityComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues
        )

        // This screen and the end-account screen below both receive the same resetToLogin
        // callback. Either screen can therefore send the user back to login through the caller's
        // handler.
        profileMyScreenComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues,
            resetToLogin = resetToLogin
        )

        profileLicensesScreenComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues)

        profileEditPasswordComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues
        )

        profileUrlsComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues
        )

        profileEditProfileScreenComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues
        )

        // This is the second receiver of resetToLogin. Changing the callback's behaviour at the
        // call site affects both this screen and profileMyScreenComposable.
        profileEndAccountScreenComposable(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues,
            resetToLogin = resetToLogin
        )

        // This is the only builder here without the Composable suffix. Like most of the screens,
        // it takes no callbacks, only the shared state, theme colour and padding.
        profileDeveloperPlayerDetails(
            appState = appState,
            themeColor = themeColor,
            paddingValues = paddingValues
        )
    }
}
