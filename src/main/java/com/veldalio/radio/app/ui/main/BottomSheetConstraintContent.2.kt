/*
 * Composes the body of a player bottom sheet inside a ConstraintLayout: a compact player bar and a
 * full player screen, both pinned to the parent's top so they overlap, plus a sleep-timer sheet.
 * Each pass marks the content tracker, records the scope's helper hash, resets the scope and
 * creates fresh references before laying out the two boxes. Two alpha states fade the compact bar
 * and the full player independently. The showSleeperBottomSheet flag is shared state: the full
 * player's actions set it to true and the sleep timer's dismissal sets it back to false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material.BottomSheetState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.fragment.app.FragmentManager

import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.player.BigPodcastPlayerScreen
import com.veldalio.radio.app.ui.player.BigPlayerRadioScreen
import com.veldalio.radio.app.ui.player.PlayerLogicScreen
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.sleeptimer.SleepTimerComposable
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable function type, so an instance can be passed wherever a content lambda
 * is expected. percent decides whether the full player is composed, and the runtime type of
 * currentPlayer picks its variant.
 */
class BottomSheetConstraintContent(private val contentTracker: MutableState<Unit>, private val scope: ConstraintLayoutScope, private val onHelpersChanged: () -> Unit, private val alpha2Delegate : State<Float>, private val coroutineScope: CoroutineScope, private val bottomSheetState: BottomSheetState, private val alpha3Delegate: State<Float>, private val viewModelData : PlayerDataViewModel, private val mediaRouterViewModel: MediaRouterViewModel, private val fragmentManager: FragmentManager, private val percent: Float, private val currentPlayer: PlayableMetadata,private val appState: MultiNavigationAppState,private val viewModel: MainAppViewModel, private val themeColor: Color?, private val sleepTimerBottomSheetState: SheetState, private val showSleeperBottomSheet: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writes to the shared tracker at the start of every pass, before any layout work.
        contentTracker.value = Unit
        // Reads the hash before reset() so the check at the end can tell whether this pass changed
        // the helpers.
        val localHelpersHashCode = scope.helpersHashCode
        // Clears references and helpers from the previous pass so createRefs hands out a fresh
        // set.
        scope.reset()
        // Both references link only to parent.top, so the two boxes stack over each other; the
        // alphas decide which one is visible.
        val (imageRadioLogoRef, playerRadioLogoRef) = scope.createRefs()
        with(scope) {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .height(75.dp)
                    .constrainAs(imageRadioLogoRef) {
                        top.linkTo(parent.top)
                    }
                    .graphicsLayer {
                        // The state is read inside the graphicsLayer block, so alpha changes
                        // update the layer rather than recomposing the box.
                        alpha = alpha2Delegate.value
                    }
                    .background(Color(0xfff8f8f8))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Tapping the compact bar expands the sheet. expand() suspends, so it is
                        // launched in the supplied scope. indication = null means no visual
                        // feedback is drawn.
                        coroutineScope.launch {
                            bottomSheetState.expand()
                        }
                    }
            ) {
                PlayerLogicScreen(
                    viewModel = viewModelData,
                    mediaRouterViewModel = mediaRouterViewModel,
                    bottomSheetAlpha = alpha2Delegate.value,
                    fragmentManager = fragmentManager
                )
            }
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .constrainAs(playerRadioLogoRef) {
                        top.linkTo(parent.top)
                    }
                    .graphicsLayer {
                        alpha = alpha3Delegate.value
                    }
            ) {
                // The full player is only composed once the sheet is opened past 10 %
                if (percent > 0.1f){
                    // For example, at percent 0.05 neither screen is composed and only the sleep
                    // timer remains. Above 0.1, RadioPlayableMetadata gets the radio screen and
                    // any other metadata gets the podcast screen.
                    if (currentPlayer is RadioPlayableMetadata){
                        // The sleeper action sets the flag read by the sleep timer below; the
                        // radio sleeper action only collapses the player sheet.
                        BigPlayerRadioScreen(fragmentManager = fragmentManager, viewModel = viewModelData, mediaRouterViewModel = mediaRouterViewModel, showSleeperAction ={showSleeperBottomSheet.value = true}, radioSleeperAction = { coroutineScope.launch { bottomSheetState.collapse() } })
                    }else{
                        // Within a single coroutine, this shows PodlistComposable in the app-level
                        // sheet, updates the top bar for it, and then collapses the player sheet.
                        BigPodcastPlayerScreen(fragmentManager = fragmentManager, viewModel = viewModelData, mediaRouterViewModel = mediaRouterViewModel, podcastPlayerAction = { coroutineScope.launch { appState.bottomSheetStateContainer.bottomSheetState.show(
                            PodlistComposable
                        ); viewModel.changeTopBarFromPlayerAction(PodlistComposable)
                            bottomSheetState.collapse()}  }, showSleeperAction = { showSleeperBottomSheet.value = true },podcastSleeperAction =  {  coroutineScope.launch { bottomSheetState.collapse() } })
                    }
                }
                // Composed whatever percent is, inside the second box, so it shares
                // alpha3Delegate. Dismissal clears the flag that the player actions set.
                SleepTimerComposable(
                    color =themeColor ?: Color.Unspecified, sheetState = sleepTimerBottomSheetState, shouldShow = showSleeperBottomSheet.value, sleepTimerDismissAction = {
                        showSleeperBottomSheet.value = false
                    })
            }
        }
        // Notify the layout when the set of constraint helpers changed during this composition
        if (scope.helpersHashCode != localHelpersHashCode) {
            // SideEffect runs only after this composition is applied, so a discarded pass never
            // fires the callback.
            SideEffect {
                onHelpersChanged()
            }
        }
    }

}
