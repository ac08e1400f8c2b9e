/*
 * Lays out the full-screen radio player inside a caller-supplied ConstraintLayoutScope, stacking a
 * top bar, station artwork, a title box and playback controls. Each invocation resets the scope,
 * creates four references and constrains each child against its neighbours, so the artwork sits
 * between the header and the title. It compares the scope's helper hash before and after composing
 * and reports any change through a side effect. The file-level suppression lets it reach scope
 * members the library does not expose publicly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.fragment.app.FragmentManager

import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.theme.bottomPlayControlsPadding
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio

/**
 * Holds everything one composition pass needs; the caller owns the scope and the tracker state.
 */
class BigRadioPlayerConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val fragmentManager: FragmentManager,
    private val mediaRouterViewModel: MediaRouterViewModel,
    private val onClose: () -> Unit,
    private val heightInDp: Int,
    private val miniPlayerData: DataStreamOutput,
    private val viewModel: PlayerDataViewModel,
    private val onSleepTimerClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Writing the tracker state each time marks this content as having run, for whoever
        // observes that state.
        contentTracker.value = Unit
        val helpersHash = scope.helpersHashCode
        // Clears constraints from the previous pass so the refs created below start fresh.
        scope.reset()
        scope.apply {
            val (headerRef, imageRef, titleRef, controllerRef) = createRefs()
            val translatedModifier =
                Modifier.statusBarsPadding().then(
                    Modifier.constrainAs(headerRef) {
                            BigPlayerRadioScreenReference()
                        }
                )

            BigPlayerTopComponent(
                modifier = translatedModifier,
                fragmentManager = fragmentManager,
                mediaRouterViewModel = mediaRouterViewModel,
                onClose = { onClose() }
            )

            val image = Modifier.then(
                Modifier.constrainAs(imageRef) {
                    // The artwork is bounded by the header above and the title below, sized using
                    // the screen height.
                    BigPlayerRadioScreenPosition(headerRef, titleRef, heightInDp)
                }
            )

            // miniPlayerData must be a DataStreamOutputRadio; any other subtype makes this cast
            // throw.
            BigPlayerRadioImageComponent(
                modifier = image,
                image = (miniPlayerData as DataStreamOutputRadio).imageUrl,
                icon = (miniPlayerData as DataStreamOutputRadio).icon,
                station = (miniPlayerData as DataStreamOutputRadio).name,
                program = (miniPlayerData as DataStreamOutputRadio).programTitle
            )

            // The title box takes 90% of the available width.
            val text = Modifier.fillMaxWidth(0.9f).then(
                Modifier.constrainAs(titleRef) {
                    BigPlayerRadioScreenTitle(controllerRef, heightInDp)
                }
            )

            BigPlayerTextBox(
                modifier = text,
                title = (miniPlayerData as DataStreamOutputRadio).title,
                subtitle = (miniPlayerData as DataStreamOutputRadio).subtitle
            )

            // Bottom spacing for the controls is derived from the screen height.
            val paddingValue = bottomPlayControlsPadding(heightInDp)

            val controller = Modifier.then(
                Modifier.constrainAs(controllerRef) {
                    BigPlayerRadioScreenPadding(paddingValue)
                }
            )

            BigPlayerPlayControllerComponent(
                modifier = controller,
                viewModel = viewModel,
                onSleepTimerClick = onSleepTimerClick
            )
        }
        // Helpers changed while composing: let the layout know once the composition is applied.
        if (scope.helpersHashCode != helpersHash) {
            // Deferred until the composition is applied, so the callback never runs
            // mid-composition.
            SideEffect(onHelpersChanged)
        }
    }
}
