/*
 * Builds the full-screen radio player inside a ConstraintLayout scope, placing a top bar, a
 * station image, a title text box and playback controls, each tied to its own constraint block.
 * The file-level suppressions let it use ConstraintLayout members that are not public. It shares
 * contentTracker with ConstraintLayoutMeasurePolicy: the write in invoke and the read in measure
 * make each content recomposition lead to a new measurement. The start, end and channel values
 * pass through untouched to constraintSideEffect, which runs after every successful composition.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.fragment.app.FragmentManager
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.theme.bottomPlayControlsPadding
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import kotlinx.coroutines.channels.Channel

/**
 * Captures every input once so that invoke can serve as the layout's content lambda.
 * miniPlayerData must be a DataStreamOutputRadio, because invoke casts it without a check and any
 * other subtype throws a ClassCastException.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val fragmentManager: FragmentManager,
    private val mediaRouterViewModel: MediaRouterViewModel,
    private val onClose: () -> Unit,
    private val heightInDp: Int,
    private val miniPlayerData: DataStreamOutput,
    private val viewModel: PlayerDataViewModel,
    private val onSleepTimerClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Writing the tracker lets the measure policy observe every content recomposition
        contentTracker.value = Unit
        // Only the first source is recorded here, so a value other than Unknown is never
        // overwritten.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting before createRefs means each recomposition starts from a fresh set of
        // references instead of adding to those from the previous pass.
        scope.reset()
        // The four references are destructured in a fixed order (top, image, text, controls), and
        // the constraint blocks below depend on that order.
        val (topComponent, imageComponent, textComponent, controlsComponent) = scope.createRefs()
        with(scope) {
            BigPlayerTopComponent(
                modifier = Modifier
                    .statusBarsPadding()
                    .constrainAs(topComponent, remember { statusBarConstraint }),
                fragmentManager = fragmentManager,
                mediaRouterViewModel = mediaRouterViewModel,
                onClose = remember(onClose) { topComponentClose(onClose) }
            )
            // The image sits between the top bar and the text box. Its constraint is therefore
            // remembered with both references and heightInDp as keys, and it is rebuilt when any
            // of them changes.
            BigPlayerRadioImageComponent(
                modifier = Modifier.constrainAs(
                    imageComponent,
                    remember(
                        topComponent,
                        textComponent,
                        heightInDp
                    ) { imageConstraint(topComponent, textComponent, heightInDp) }
                ),
                imageUrl = (miniPlayerData as DataStreamOutputRadio).imageUrl,
                icon = (miniPlayerData as DataStreamOutputRadio).icon,
                channelName = (miniPlayerData as DataStreamOutputRadio).name,
                subtitle = (miniPlayerData as DataStreamOutputRadio).programTitle
            )
            // fillMaxWidth(0.9f) takes 90% of the incoming maximum width, so 360dp becomes 324dp.
            // The vertical position is anchored to the controls reference.
            BigPlayerTextBox(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .constrainAs(
                        textComponent, remember(
                            controlsComponent,
                            heightInDp
                        ) { titleConstraint(controlsComponent, heightInDp) }
                    ),
                mainText = (miniPlayerData as DataStreamOutputRadio).title,
                subText = (miniPlayerData as DataStreamOutputRadio).subtitle
            )
            // The padding is derived from heightInDp and then used as the remember key below, so
            // the controls constraint is rebuilt only when the padding value itself changes.
            val controlsPadding = bottomPlayControlsPadding(heightInDp)
            BigPlayerPlayControllerComponent(
                modifier = Modifier.constrainAs(
                    controlsComponent,
                    remember(controlsPadding) {
                        controlsConstraint(controlsPadding)
                    }
                ),
                viewModel = viewModel,
                onSleepTimerClick = onSleepTimerClick
            )
        }
        // The remembered block is keyed only on scope and channel, so the same object is reused
        // across recompositions while those two stay the same.
        SideEffect(
            remember(scope, channel) {
                constraintSideEffect(scope, start, end, channel)
            }
        )
    }
}
