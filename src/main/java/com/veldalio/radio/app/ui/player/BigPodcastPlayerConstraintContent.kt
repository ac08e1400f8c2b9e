/*
 * Builds the full-screen podcast player inside a ConstraintLayoutScope as a callable composable.
 * It shows a top bar, the episode image, a title box, a seek bar and the play controls, each tied
 * to a reference made in the same pass. Each invocation first writes the content tracker and, only
 * when the source is still Unknown, marks the composition source as Content. It then resets the
 * scope and declares every child with its constraints. After composition, a remembered updater
 * built from scope, start, end and channel runs as a SideEffect.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputUnWired

import kotlinx.coroutines.channels.Channel

private class BigPodcastPlayerConstraintContent(
    val contentTracker: MutableState<Unit>,
    val compositionSource: Ref<CompositionSource>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<*>,
    val start: MutableState<Any?>,
    val end: MutableState<Any?>,
    val fragmentManager: FragmentManager,
    val mediaRouterViewModel: MediaRouterViewModel,
    val onClose: () -> Unit,
    val heightInDp: Int,
    val miniPlayerData: DataStreamOutput,
    val onNavigateToEpisode: (DataStreamOutput) -> Unit,
    val state: PlaybackState?,
    val viewModel: PlayerDataViewModel,
    val onSleepTimerClick: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source set earlier keeps its value.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        with(scope) {

            // Reset comes before createRefs so references and helpers from an earlier composition
            // are not carried into this pass.
            reset()
            // All five references exist before any child is declared, which lets the image
            // constraints point at titleRef before the title box is composed.
            val (topBarRef, imageRef, titleRef, playControlRef, seekBarRef) = createRefs()

            BigPlayerTopComponent(
                modifier = Modifier.constrainAs(topBarRef) {
                    topBarConstraints()
                },
                fragmentManager = fragmentManager,
                mediaRouterViewModel = mediaRouterViewModel,
                onClose = { onClose() }
            )

            BigPlayerPodcastImageComponent(
                modifier = Modifier.constrainAs(imageRef) {
                    // The image is placed relative to both the top bar and the title, so moving
                    // either one shifts the image.
                    imageConstraints(
                        topBarRef,
                        titleRef,
                        heightInDp
                    )
                },
                imageUrl = (miniPlayerData as DataStreamOutputUnWired).imageUrl
            )

            BigPlayerTextBox(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .constrainAs(titleRef) {
                        titleConstraints(seekBarRef, heightInDp)
                    }
                    .clickable { onNavigateToEpisode(miniPlayerData) },
                title = (miniPlayerData as DataStreamOutputUnWired).title,
                subTitle = (miniPlayerData as DataStreamOutputUnWired).subtitle
            )

            BigPlayerPodcastSeekBar(
                modifier = Modifier
                    .fillMaxWidth(0.9f)
                    .constrainAs(seekBarRef) {
                        seekBarConstraints(
                            playControlRef,
                            heightInDp
                        )
                    },
                minValue = 0f,
                maxValue = calculateMaxValue(
                    state?.duration,
                    (miniPlayerData as DataStreamOutputUnWired).maxDuration
                ),
                mediaPlayerConnector = viewModel.musicServiceConnection,
                dataViewModel = viewModel
            )

            // The padding is composable, so it is resolved before the constraint lambda captures it
            val bottomPadding = heightInDp.bottomPlayControlsPadding()

            BigPlayerPlayControllerComponent(
                modifier = Modifier.constrainAs(playControlRef) {
                    playControlsConstraints(bottomPadding)
                },
                dataViewModel = viewModel,
                showSkipButtons = false,
                onSleepTimerClick = onSleepTimerClick
            )

            // The updater is rebuilt only when scope or channel changes; start and end are not
            // keys, so new instances of them reuse the earlier updater.
            val contentUpdater: () -> Unit = remember(scope, channel) {
                syncConstraintState(scope, start, end, channel)
            }

            // SideEffect runs the updater after every composition that succeeds.
            SideEffect(contentUpdater)
        }
    }
}
