/*
 * Renders the big player's row of five controls as the body of a ConstraintLayout scope, and runs
 * as that layout's content lambda. Each run resets the scope, creates five references chained
 * horizontally, and fills them in order: a sleep-timer control, a back button, play/pause, a
 * forward button and a playback-speed button. The isRadio flag switches the back and forward
 * buttons between station skipping and 10-second seeking on the view model. After composition, a
 * remembered BigPlayerControllerSideEffect snapshots the resulting constraints into the shared
 * start, end and channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.core.models.classes.player.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Bundles everything the content lambda needs so it can be invoked as a plain composable. The
 * caller owns contentTracker and rememberTextSpeed, and start, end and channel receive the
 * constraint snapshots.
 */
class BigPlayerControllerConstraintLayout(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val isRadio: Boolean,
    private val scopeInlined: CoroutineScope,
    private val viewModel: PlayerDataViewModel,
    private val playbackState: PlaybackState?,
    private val sleepTimer: Long?,
    private val onSleepTimerClick: () -> Unit,
    private val rememberTextSpeed: MutableState<Unit>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Assigned on every invocation so the owner of contentTracker can see that the content
        // ran. Whether observers are notified depends on that state's equality policy.
        contentTracker.value = Unit
        // Only moves the source from Unknown to Content, and keeps any other value already set.
        if (compositionSource.value === CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears references from the previous pass, so createRefs yields a fresh set of five
        // instead of adding more on each recomposition.
        scope.reset()
        val refs = scope.createRefs()
        val component1 = refs.component1()
        val component2 = refs.component2()
        val component3 = refs.component3()
        val component4 = refs.component4()
        val component5 = refs.component5()
        // The constrainAs blocks below are empty, so this chain alone positions the controls.
        scope.createHorizontalChain(component1, component2, component3, component4, component5)
        // Innsovningstimeren knapp
        Box(
            with(scope) {
                Modifier.constrainAs(component1) {

                }
            },
            contentAlignment = Alignment.CenterEnd
        ) {
            // A null or zero timer takes the icon branch. Any other value, for example 5, shows
            // SleepTimerLabel inside a text button, and both branches call onSleepTimerClick.
            if (sleepTimer != 0L && sleepTimer != null) {
                TextButton(
                    onClick = onSleepTimerClick,
                    content = {
                        SleepTimerLabel(sleepTimer)
                    }
                )
            } else {
                BigPlayerSeekingButton(
                    modifier = Modifier.padding(end = 5.dp),
                    isRadio = isRadio,
                    icon = Icons.Outlined.Bedtime,
                    iconSize = 36.dp,
                    labelContentDescription = "innsovningstimer",
                    onClick = { onSleepTimerClick() },
                )
            }
        }
        // Skip backward knapp
        BigPlayerSeekingButton(
            modifier = with(scope) {
                Modifier.constrainAs(component2) {

                }
            },
            isRadio = isRadio,
            icon = if (isRadio) Icons.Filled.SkipPrevious else Icons.Filled.Replay10,
            labelContentDescription = if (isRadio) "forrige radio kanal" else "replay 10 sekunder",
            onClick = {
                if (isRadio) {
                    // Station skipping is launched as a coroutine on scopeInlined, while seeking
                    // is called directly inside the click handler.
                    scopeInlined.launch {
                        viewModel.skipToPreviousRadioStation()
                    }
                } else {
                    viewModel.rewind10Seconds()
                }
            }
        )
        // Spill av / paus knapp
        PlayerRadioPlayPauseButton(
            modifier = with(scope) {
                // When playbackState is null, both state and playWhenReady are passed to the
                // button as null.
                Modifier.constrainAs(component3) {
                }
            },
            state = playbackState?.state,
            playWhenReady = playbackState?.playWhenReady,
            onPlay = { viewModel.play() },
            onPause = { viewModel.pause() }
        )

        // Skip forward mediakontroller knapp
        BigPlayerSeekingButton(
            modifier = with(scope) {
                Modifier.constrainAs(component4) {

                }
            },
            isRadio = isRadio,
            icon = if (isRadio) Icons.Filled.SkipNext else Icons.Filled.Forward10,
            labelContentDescription = if (isRadio) "neste radio kanal" else "framover 10 sekunder",
            onClick = {
                if (isRadio) {
                    scopeInlined.launch {
                        viewModel.skipToNextRadioStation()
                    }
                } else {
                    viewModel.forward10Seconds()
                }
            }
        )
        // spillehastigheten
        Box(
            with(scope) {
                Modifier.constrainAs(component5) {

                }
            },
            contentAlignment = Alignment.CenterStart
        ) {
            // Disabled when isRadio is true. The same rememberTextSpeed state goes to the view
            // model's toggle and to the label that displays it.
            TextButton(
                onClick = {
                    viewModel.togglePlaybackSpeed(rememberTextSpeed)
                },
                enabled = !isRadio,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = Color.White
                ),
                content = {
                    RememberTextSpeedLabel(rememberTextSpeed)
                }
            )
        }
        // Keyed on scope and channel, so the side-effect object is rebuilt only when one of them
        // changes. The start and end passed at creation stay in use until then.
        val context = remember(scope, channel) {
            BigPlayerControllerSideEffect(scope, start, end, channel)
        }
        // SideEffect runs after each successful composition, so the snapshot reflects the
        // constraints declared above.
        SideEffect(context)
    }
}
