package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.graphs.root_splash.checkSplashProfile
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.core.sealed.Failed

/**
 * First step of the start-up flow. It waits for the user's profile, lets the view model work out
 * the steps still to do (MainAppViewModel.reloadRoute: consent, missing profile data, favourite
 * channel, notifications and interests, from the done keys in the DataStore, then loading) and
 * opens the first of them. While it works a spinner shows; when the profile could not be read an
 * error with a retry button shows instead.
 */
@Composable
fun CalculateScreen(
    mainAppViewModel: MainAppViewModel,
    appState: MultiNavigationAppState
) {
    // Each retry bumps the key, which runs the calculation again.
    var attempt by remember { mutableIntStateOf(0) }

    LaunchedEffect(attempt) {
        checkSplashProfile(
            mainAppViewModel = mainAppViewModel,
            appState = appState
        )
    }

    val profile by mainAppViewModel.profile.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (profile is Failed) {
            Text(text = "Beklager noe gikk galt, pr\u00f8v igjen")
            Spacer(modifier = Modifier.height(20.dp))
            Button(onClick = { attempt++ }) {
                Text(text = "Pr\u00f8v igjen")
            }
        } else {
            CircularProgressIndicator()
        }
    }
}
