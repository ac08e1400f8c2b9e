@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.material.BottomSheetState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composer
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
import kotlinx.coroutines.channels.Channel

/**
 * Content of the bottom sheet's ConstraintLayout: the small player bar on top
 * and the big player with the sleep timer below it.
 */
class BottomSheetConstraintContent
constructor(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Unit>,
    private val end: MutableState<Unit>,
    private val alpha2Delegate: State<Float>,
    private val coroutineScope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,
    private val alpha3Delegate: State<Float>,
    private val viewModelData: PlayerDataViewModel,
    private val mediaRouterViewModel: MediaRouterViewModel,
    private val fragmentManager: FragmentManager,
    private val percent: Float,
    private val currentPlayer: PlayableMetadata,
    private val appState: MultiNavigationAppState,
    private val viewModel: MainAppViewModel,
    private val themeColor:Color?,
    private val sleepTimerBottomSheetState: SheetState,
    private val showSleeperBottomSheetDelegate: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, key1: Int) {
        // Bit pair 0b10 in key1 means no argument changed; the body reruns unless that holds and
        // the composer also allows skipping.
        if (key1 and 0b11 != 0b10 || !composer.skipping) {
            // Written on every run of the body, before any child is emitted, so readers of this
            // state see that the content was composed again.
            contentTracker.value = Unit
            // Only the first pass sets the source to Content; any value set earlier is kept.
            if (compositionSource.value == CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }
            // Clears the refs of the previous pass so createRefs yields the same two refs again
            // instead of adding more.
            scope.reset()
            // Handle ref is the small player bar, web ref the big player area.
            val (bottomSheetContentHandleRef, bottomSheetContentWebRef) = scope.createRefs()
            val bottomSheetContentHandleModifier = with(scope) {
                // Fixed 75dp bar; the click has no indication (null) and collapses or expands the
                // sheet through bottomSheetState.
                Modifier
                    .height(75.dp)
                    .constrainAs(bottomSheetContentHandleRef, bottomSheetConstrainStart)
                    .graphicsLayer(remember(alpha2Delegate) { bottomSheetAlpha2Layer(alpha2Delegate) })
                    .background(Color(0xFFF8F8F8))
                    .clickable(
                        remember { MutableInteractionSource() },
                        null,
                        onClick = remember(coroutineScope, bottomSheetState) {
                            // Remembered per coroutineScope and sheet state, so a new handler is
                            // built only when either changes.
                            bottomSheetClickAction(coroutineScope, bottomSheetState)
                        }
                    )
            }
            Box(
                modifier = bottomSheetContentHandleModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // alphaValue is read here, so this bar recomposes whenever alpha2Delegate changes.
                PlayerLogicScreen(
                    viewModel = viewModelData,
                    mediaRouterViewModel,
                    alphaValue = alpha2Delegate.value,
                    fragmentManager = fragmentManager
                )
            }

            val bottomSheetContentWebModifier = with(scope) {
                Modifier
                    .constrainAs(bottomSheetContentWebRef, bottomSheetConstrainEnd)
                    .graphicsLayer(remember(alpha3Delegate) { bottomSheetAlpha3Layer(alpha3Delegate) })
            }
            Box(
                modifier = bottomSheetContentWebModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // The big player is composed only once percent exceeds 0.1; the sleep timer below
                // is composed regardless.
                if (percent > 0.1f) {
                    // Any metadata that is not radio is shown with the podcast player.
                    when (currentPlayer) {
                        is RadioPlayableMetadata -> {
                            BigPlayerRadioScreen(
                                fragmentManager = fragmentManager,
                                viewModel = viewModelData,
                                mediaRouterViewModel = mediaRouterViewModel,
                                onSleepTimerClick = remember {
                                    bottomSheetShowSleeperAction(showSleeperBottomSheetDelegate)
                                },
                                onDismiss = remember(coroutineScope, bottomSheetState) {
                                    bottomSheetRadioDismissAction(coroutineScope, bottomSheetState)
                                }
                            )
                        }
                        else -> {
                            BigPodcastPlayerScreen(
                                fragmentManager,
                                viewModel = viewModelData,
                                mediaRouterViewModel = mediaRouterViewModel,
                                onNavigateFromSleepTimerScreen = remember(
                                    coroutineScope,
                                    bottomSheetState,
                                    appState, viewModel
                                ) {
                                    bottomSheetPodcastNavAction(
                                        coroutineScope,
                                        bottomSheetState,
                                        appState, viewModel
                                    )
                                },
                                onSleepTimerClick = remember {
                                    bottomSheetPodcastSleeperAction(showSleeperBottomSheetDelegate)
                                },
                                onDismiss = remember(coroutineScope, bottomSheetState) {
                                    bottomSheetPodcastDismissAction(coroutineScope, bottomSheetState)
                                }
                            )
                        }
                    }
                }

                // A null themeColor falls back to Color.Unspecified.
                SleepTimerComposable(
                    themeColor = themeColor ?: Color.Unspecified,
                    sleepTimerBottomSheetState = sleepTimerBottomSheetState,
                    isSleeperSheetShown = showSleeperBottomSheetDelegate.value,
                    onDismiss = remember {
                        sleeperSheetDismissAction(showSleeperBottomSheetDelegate)
                    }
                )
            }

            // Runs after every successful composition; the effect object is rebuilt only for a new
            // scope or channel.
            SideEffect(
                remember(scope, channel) {
                    ConstraintLayoutEffect(scope, start, end, channel)
                }
            )
            // Returns so skipToGroupEnd is reached only on the skipping path.
            return
        }
        // Nothing changed and skipping is allowed, so the previous output is kept as is.
        composer.skipToGroupEnd()
    }
}
