/*
 * Decides where the splash flow goes after the consent step. When the paths map holds a target for
 * the OneTrust screen route, it asks the repository whether a banner is needed. If one is needed,
 * it fires the click callback and pauses. It then either navigates to that target or calls onDone
 * when the target is "parent".
 */
package com.veldalio.radio.app.ui.flow.graphs.root_splash

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState

import kotlinx.coroutines.delay

private class OneTrustRedirectContent(
    private val paths: LinkedHashMap<String, String>,
    private val mainAppViewModel: MainAppViewModel,
    private val oTPublishersHeadlessSDKClick: () -> Unit,
    private val appState: MultiNavigationAppState,
    private val onDone: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {

        // Resolves to null when the map has no entry for this route, which makes the effect below
        // do nothing.
        val path = if (paths.containsKey(NestedScreenItem.Root.RootSplashLogin.Flow.OneTrustScreen.route)) {
            paths[NestedScreenItem.Root.RootSplashLogin.Flow.OneTrustScreen.route]
        } else {
            null
        }

        // Keyed on path, so the effect restarts, cancelling any pending delay, if the resolved
        // target changes between recompositions.
        LaunchedEffect(path) {
            path?.let {
                val showConsentPage = mainAppViewModel.oneTrustRepository.shouldShowBanner()
                // When no banner is needed, the banner step is skipped and the flow continues.
                if (showConsentPage) {
                    oTPublishersHeadlessSDKClick()
                    // Navigation waits a fixed 1000 ms after the callback fires; there is no pause
                    // when no banner is shown.
                    delay(1000)
                }
                // The literal "parent" is not treated as a route: it hands control back through
                // onDone instead of navigating.
                if (it != "parent") {
                    appState.getNavController.navigate(it) {
                        // launchSingleTop stops a repeated navigation to the same target from
                        // stacking a duplicate destination on top.
                        launchSingleTop = true
                    }
                } else {
                    onDone()
                }
            }
        }
    }
}
