package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import kotlinx.coroutines.delay

/**
 * Consent step of the start-up flow: when the consent banner is still needed it is opened, and a
 * second later the flow moves on to the next step ("parent" ends the flow through onDone).
 */
@Composable
fun OneTrustScreen(
    nextScreen: String?,
    mainAppViewModel: MainAppViewModel,
    oTPublishersHeadlessSDKClick: () -> Unit,
    appState: MultiNavigationAppState,
    onDone: () -> Unit
) {
    // Keyed on the next step, so a changed path starts the effect again. A null path does nothing.
    LaunchedEffect(nextScreen) {
        nextScreen?.let {
            val showConsentPage = mainAppViewModel.oneTrustRepository.shouldShowBanner()
            // When no banner is needed, the flow moves on at once.
            if (showConsentPage) {
                oTPublishersHeadlessSDKClick()
                delay(1000)
            }
            // "parent" is not a route. It hands completion to onDone instead of navigating.
            if (it != "parent") {
                appState.getNavController.navigate(it) {
                    launchSingleTop = true
                }
            } else {
                onDone()
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
