/*
 * Composes the body of the player bottom sheet as a composable object whose constructor carries
 * every input, so invoke only reads fields. Each pass marks the content as composed, clears the
 * ConstraintLayout scope, builds a 75 dp mini player bar placed with TopConstraints and a box
 * placed with FillConstraints that holds the big player and the sleep timer, then registers a side
 * effect built from scope, start, end and channel. The sleep timer's visibility lives in
 * showSleeperBottomSheetDelegate, which the big players' sleep timer actions and the timer's
 * dismiss action share. The suppressions allow access to internal constraintlayout members such as
 * CompositionSource.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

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
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.fragment.app.FragmentManager
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.player.BigPlayerRadioScreen
import com.veldalio.radio.app.ui.player.BigPodcastPlayerScreen
import com.veldalio.radio.app.ui.player.PlayerLogicScreen
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.sleeptimer.SleepTimerComposable
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import kotlinx.coroutines.CoroutineScope
import androidx.constraintlayout.compose.ConstraintSet
import kotlinx.coroutines.channels.Channel

/**
 * Content of the bottom sheet's ConstraintLayout: the small player bar on top
 * and the big player with the sleep timer below it.
 */
class BottomSheetConstraintContent
/**
 * Plain values such as percent, currentPlayer and themeColor are fixed for the life of an
 * instance, while the State and MutableState parameters are read each time invoke runs.
 */
constructor(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val alpha2Delegate: State<Float>,
    private val coroutineScope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,
    private val alpha3Delegate: State<Float>,
    private val viewModelData: PlayerDataViewModel,
    private val mediaRouterViewModel: MediaRouterViewModel,
    private val fragmentManager: FragmentManager,
    private val percent: Float,
    private val currentPlayer: PlayableMetadata?,
    private val appState: MultiNavigationAppState,
    private val viewModel: MainAppViewModel,
    private val themeColor:Color?,
    private val sleepTimerBottomSheetState: SheetState,
    private val showSleeperBottomSheetDelegate: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Body of the bottom sheet's ConstraintLayout, composed on every pass of the layout.
        run {
            // Written on every invocation so that readers of contentTracker are tied to each
            // composition of this content.
            contentTracker.value = Unit
            // Only an Unknown source is switched to Content; a source that is already set is left
            // as it is.
            if (compositionSource.value == CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }
            // Clearing the scope first makes the references and constraints declared below replace
            // those of the previous pass instead of adding to them.
            scope.reset()
            val (bottomSheetContentHandleRef, bottomSheetContentWebRef) = scope.createRefs()
            // constrainAs is a member of ConstraintLayoutScope, so the modifier chain must be
            // built inside with(scope).
            val bottomSheetContentHandleModifier = with(scope) {
                Modifier
                    .height(75.dp)
                    .constrainAs(bottomSheetContentHandleRef, TopConstraints)
                    .graphicsLayer(remember(alpha2Delegate) { AlphaGraphicsLayer(alpha2Delegate) })
                    .background(Color(0xFFF8F8F8))
                    .clickable(
                        remember { MutableInteractionSource() },
                        null,
                        onClick = remember(coroutineScope, bottomSheetState) {
                            // Keyed on coroutineScope and bottomSheetState, so the click handler
                            // keeps its identity across recompositions until one of them changes.
                            ExpandBottomSheetAction(coroutineScope, bottomSheetState)
                        }
                    )
            }
            Box(
                modifier = bottomSheetContentHandleModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // The mini player reads alpha2Delegate.value here, so this call recomposes when
                // that alpha changes, while the graphics layer above was given the delegate
                // itself.
                PlayerLogicScreen(
                    viewModel = viewModelData,
                    mediaRouterViewModel,
                    miniPlayerAlpha = alpha2Delegate.value,
                    fragmentManager = fragmentManager
                )
            }

            val bottomSheetContentWebModifier = with(scope) {
                Modifier
                    .constrainAs(bottomSheetContentWebRef, FillConstraints)
                    .graphicsLayer(remember(alpha3Delegate) { FadeGraphicsLayer(alpha3Delegate) })
            }
            Box(
                modifier = bottomSheetContentWebModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // The big player is composed only once percent passes 0.1: at 0.05 this box holds
                // only the sleep timer, at 0.5 it holds both.
                if (percent > 0.1f) {
                    // Only RadioPlayableMetadata gets the radio screen; every other value, null
                    // included, falls to the podcast screen.
                    when (currentPlayer) {
                        is RadioPlayableMetadata -> {
                            BigPlayerRadioScreen(
                                fragmentManager = fragmentManager,
                                viewModel = viewModelData,
                                mediaRouterViewModel = mediaRouterViewModel,
                                onSleepTimerClick = remember {
                                    // Remembered without keys, so this action keeps the delegate
                                    // from the first composition at this call site.
                                    ShowSleeperSheetAction(showSleeperBottomSheetDelegate)
                                },
                                onClose = remember(coroutineScope, bottomSheetState) {
                                    CollapseBottomSheetAction(coroutineScope, bottomSheetState)
                                }
                            )
                        }
                        else -> {
                            BigPodcastPlayerScreen(
                                fragmentManager,
                                viewModel = viewModelData,
                                mediaRouterViewModel = mediaRouterViewModel,
                                onNavigateToEpisode = remember(
                                    coroutineScope,
                                    bottomSheetState,
                                    appState, viewModel
                                ) {
                                    // Keyed on all four inputs, so a change to any of them builds
                                    // a new navigation action.
                                    OpenEpisodeByIdAction(
                                        coroutineScope,
                                        bottomSheetState,
                                        appState, viewModel
                                    )
                                },
                                onSleepTimerClick = remember {
                                    ShowSleeperSheetOnClick(showSleeperBottomSheetDelegate)
                                },
                                onClose = remember(coroutineScope, bottomSheetState) {
                                    BottomSheetCollapseAction(coroutineScope, bottomSheetState)
                                }
                            )
                        }
                    }
                }

                // Composed whatever percent and currentPlayer are, with visibility taken from the
                // shared delegate; a null themeColor becomes Color.Unspecified.
                SleepTimerComposable(
                    themeColor = themeColor ?: Color.Unspecified,
                    sheetState = sleepTimerBottomSheetState,
                    isVisible = showSleeperBottomSheetDelegate.value,
                    onDismiss = remember {
                        SleeperBottomSheetDismiss(showSleeperBottomSheetDelegate)
                    }
                )
            }

            // SideEffect runs after each successful composition, giving the remembered snapshot
            // object a chance to act on the constraints declared in this pass.
            SideEffect(
                remember(scope, channel) {
                    // Rebuilt only when scope or channel changes; start and end are passed as
                    // MutableState holders, so their current values stay reachable without
                    // rebuilding.
                    ConstraintSetSnapshot(scope, start, end, channel)
                }
            )
        }
    }
}
