/*
 * Assembles the player sheet from ConstraintLayout's measuring parts by hand, and the suppressions
 * on this line allow use of library members that are not public. A Measurer, a
 * ConstraintLayoutScope and a ConstraintSetForInlineDsl are remembered once and shared between a
 * MultiMeasureLayout's measure policy and BottomSheetConstraintContent. That content object is
 * built and invoked each time the content lambda runs. Two alphas derived from the scaffold's
 * sheet fraction go to the content, so the fades track the sheet while it is dragged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.main

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.core.widgets.Optimizer
import androidx.fragment.app.FragmentManager
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * The player sheet: a ConstraintLayout holding the small player bar and, once the sheet is opened,
 * the big player with its sleep timer. The bar fades out while the sheet opens and the big player
 * fades in.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun bottomSheetContent(
    scaffoldState: BottomSheetScaffoldState,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
    playerDataViewModel: PlayerDataViewModel,
    mediaRouterViewModel: MediaRouterViewModel,
    supportFragmentManager: FragmentManager,
    currentPlayer: PlayableMetadata?,
    appState: MultiNavigationAppState,
    appViewModel: MainAppViewModel,
    finalColor: Color?,
    modalBottomSheetState: SheetState,
    showSleeperBottomSheet: MutableState<Boolean>,
) {
    // 0 while collapsed, 1 when expanded.
    val percent = scaffoldState.currentFraction
    // derivedStateOf reads the fraction inside its block, so readers of the alpha update as the
    // sheet moves. For a fraction of 0.25 the bar gets alpha 0.75 and the player 0.25, and the two
    // always add up to 1.
    val barAlpha = remember(scaffoldState) { derivedStateOf { 1f - scaffoldState.currentFraction } }
    val playerAlpha = remember(scaffoldState) { derivedStateOf { scaffoldState.currentFraction } }

    val density = LocalDensity.current
    // These holders are remembered without keys, so they last as long as this call stays in the
    // composition and are shared by the measure policy and the content.
    val measurer = remember { Measurer(density) }
    val constraintLayoutScope = remember { ConstraintLayoutScope() }
    // This flag is handed only to the measure policy.
    val remeasureRequesterState = remember { mutableStateOf(false) }
    val constraintSet = remember { ConstraintSetForInlineDsl(constraintLayoutScope) }
    // neverEqualPolicy makes every write count as a change, even writing Unit again, so any write
    // makes its readers update. Both the policy and the content receive it.
    val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    val compositionSource = remember {
        // Starts as Unknown and is handed to the content, which holds the same Ref.
        Ref<CompositionSource>().apply { value = CompositionSource.Unknown }
    }
    // The start and end constraint sets begin empty and are filled through the content, which
    // receives both holders.
    val start = remember { mutableStateOf<ConstraintSet?>(null) }
    val end = remember { mutableStateOf<ConstraintSet?>(null) }
    // CONFLATED keeps only the latest constraint set: sending never suspends, and a set not yet
    // received is replaced by the next one.
    val channel = remember { Channel<ConstraintSet>(Channel.CONFLATED) }

    // MultiMeasureLayout lets the policy measure a child more than once in one pass, which the
    // plain Layout does not allow. Its deprecation warning is suppressed.
    @Suppress("DEPRECATION")
    MultiMeasureLayout(
        modifier = Modifier
            .fillMaxSize()
            .semantics(properties = remember(measurer) { BottomSheetDesignInfo(measurer) }),
        measurePolicy = remember(measurer, constraintSet) {
            // Both keys are themselves remembered without keys, so this policy is in practice
            // built once. It passes the standard optimizer level and the remeasure flag along.
            BottomSheetMeasurePolicy(
                contentTracker,
                measurer,
                constraintSet,
                Optimizer.OPTIMIZATION_STANDARD,
                remeasureRequesterState
            )
        },
        content = { BottomSheetConstraintContent(
            contentTracker = contentTracker,
            compositionSource = compositionSource,
            scope = constraintLayoutScope,
            channel = channel,
            start = start,
            end = end,
            alpha2Delegate = barAlpha,
            coroutineScope = scope,
            bottomSheetState = bottomSheetState,
            alpha3Delegate = playerAlpha,
            viewModelData = playerDataViewModel,
            mediaRouterViewModel = mediaRouterViewModel,
            fragmentManager = supportFragmentManager,
            percent = percent,
            currentPlayer = currentPlayer,
            appState = appState,
            viewModel = appViewModel,
            themeColor = finalColor,
            sleepTimerBottomSheetState = modalBottomSheetState,
            showSleeperBottomSheetDelegate = showSleeperBottomSheet,
        )() }
    )
}
