/*
 * Registers the five tab graphs of the main content area on a NavGraphBuilder, in the order home,
 * radio, podcast, discovery and profile. Padding values and theme color go to every graph. The
 * other arguments go only to some of them: the view model to home, radio and discovery, and the
 * app state to radio, podcast and profile. onNavigateToPodcast and openWebView go to home and
 * discovery. oTPublishersHeadlessSDKClick, featuresPopupClick and resetToLogin go to profile
 * alone.
 */
package com.veldalio.radio.app.ui.flow.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.graphs.navtabs.discoveryGraph
import com.veldalio.radio.app.ui.flow.graphs.navtabs.homeGraph
import com.veldalio.radio.app.ui.flow.graphs.navtabs.podcastGraph
import com.veldalio.radio.app.ui.flow.graphs.navtabs.profileNavGraph
import com.veldalio.radio.app.ui.flow.graphs.navtabs.radioGraph

fun NavGraphBuilder.contentNavGraph(
    appState: MultiNavigationAppState,
    paddingValues: PaddingValues,
    mainAppViewModel: MainAppViewModel,
    themeColor: Color,
    oTPublishersHeadlessSDKClick: () -> Unit,
    featuresPopupClick: () -> Unit,
    onNavigateToPodcast: (podcastId: String, episodeId: String?) -> Unit,
    openWebView: (hashcode: String, url: String?) -> Unit,
    resetToLogin: () -> Unit,
) {
    homeGraph(
        mainAppViewModel = mainAppViewModel,
        paddingValues = paddingValues,
        themeColor = themeColor,
        onNavigateToPodcast = onNavigateToPodcast,
        openWebView = openWebView,

    )
    radioGraph(
        appState = appState,
        mainAppViewModel = mainAppViewModel,
        themeColor = themeColor,
        paddingValues = paddingValues,
    )
    podcastGraph(
        appState = appState,
        paddingValues = paddingValues,
        themeColor = themeColor,
    )
    discoveryGraph(
        mainAppViewModel = mainAppViewModel,
        themeColor = themeColor,
        paddingValues = paddingValues,
        onNavigateToPodcast = onNavigateToPodcast,
        openWebView = openWebView,
    )
    profileNavGraph(
        themeColor = themeColor,
        appState = appState,
        paddingValues = paddingValues,
        oTPublishersHeadlessSDKClick = oTPublishersHeadlessSDKClick,
        featuresPopupClick = featuresPopupClick,
        resetToLogin = resetToLogin,
    )
}
