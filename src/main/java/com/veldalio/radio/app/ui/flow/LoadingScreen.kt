package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Last step of the start-up flow: waits until the music service is connected, brings the
 * subscriptions up to date with the choices just made and then ends the flow through onDone.
 */
@Composable
fun LoadingScreen(
    mainAppViewModel: MainAppViewModel,
    onDone: () -> Unit
) {
    val isConnected by mainAppViewModel.musicServiceConnection.isConnected().collectAsState()

    // Restarts on every change of isConnected. The work runs only when it becomes true.
    LaunchedEffect(isConnected) {
        if (isConnected) {
            mainAppViewModel.eventRepository.changesSubscription()

            // Runs in a scope of its own, so leaving the composition does not cancel onDone.
            MainScope().launch {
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
