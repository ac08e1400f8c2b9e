/*
 * Shows the splash error screen. On first composition it starts checkSplashProfile, then watches
 * the view model's profile flow. Only when that state equals Failed does it draw a centred message
 * and a retry button. Retry pops the back stack down to the splash screen route.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_splash

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.core.sealed.Failed
import com.veldalio.radio.core.sealed.Unknown

private class SplashErrorContent(
    private val mainAppViewModel: MainAppViewModel,
    private val appState: MultiNavigationAppState
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {

        // Keyed on Unit, so the check is not repeated on recomposition; it runs again only if this
        // content leaves and re-enters composition.
        LaunchedEffect(Unit) {
            checkSplashProfile(
                mainAppViewModel = mainAppViewModel,
                appState = appState
            )
        }

        // Unknown is the initial value until the flow emits, so the error layout is not drawn
        // before a result arrives.
        val profileLoading = mainAppViewModel.profile.collectAsState(Unknown)

        // Any value other than Failed, including the initial Unknown, leaves this screen with no
        // content.
        if (profileLoading.value == Failed) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "Beklager noe gikk galt, pr\u00f8v igjen")
                Spacer(modifier = Modifier.height(20.dp))

                // inclusive = false keeps the splash screen entry and removes everything above it,
                // including this error screen. saveState = false discards the removed entries'
                // state instead of keeping it for a later restore.
                Button(onClick = {
                    appState.getNavController.popBackStack(
                        NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route,
                        inclusive = false,
                        saveState = false
                    )
                }) {
                    Text(text = "Prov igjen")
                }
            }
        }
    }
}
