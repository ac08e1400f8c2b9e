/*
 * Waits for the music service to be connected, then starts the event subscription and finishes
 * this splash step through onDone.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_splash

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class FlowNavGraphConnectionComposable(
    private val mainAppViewModel: MainAppViewModel,
    private val onDone: () -> Unit,
) : @Composable (
    AnimatedContentScope, NavBackStackEntry
) -> Unit {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        val isConnected by mainAppViewModel.musicServiceConnection.isConnected().collectAsState()

        // Runs again each time isConnected changes; while false nothing happens.
        LaunchedEffect(isConnected) {
            if (isConnected) {
                mainAppViewModel.eventRepository.changesSubscription()

                // onDone runs in its own MainScope coroutine, so leaving composition and
                // cancelling this effect does not stop it.
                MainScope().launch {
                    onDone()
                }
            }
        }

    }
}
