/*
 * Lays out one audio episode as a ConstraintLayout row with a play button, a title, a date and a
 * current-time line. Each element is placed through refs created from the shared scope. The body
 * is a Function2 over the Composer and changed flags, so it can stand where a composable lambda is
 * expected. Each run touches contentTracker, resets the scope and recreates the refs. After
 * composition it snapshots the scope's constraints into start and end, or sends the snapshot on
 * the channel. The file suppressions let the code reach ConstraintLayout members that are not
 * publicly visible.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.media3.common.MediaItem
import com.veldalio.radio.app.ui.buttons.CircularPlayButton
import com.veldalio.radio.app.ui.buttons.CircularPlayButtonDefault
import com.veldalio.radio.app.ui.podcast.combineToCurrentDuration
import com.veldalio.radio.app.ui.podcast.combineToCurrentProgress
import com.veldalio.radio.app.ui.podcast.convertCurrentTimeToText
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Audio
import com.veldalio.radio.settings.utils.convertPublishedDateToRightFormat
import kotlinx.coroutines.channels.Channel

/**
 * start, end and channel are written only from the SideEffect at the end of invoke, while scope is
 * reset and refilled on every run.
 */
class SectionPlayerBoxContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val audio: Audio,
    private val currentPosition: PlaybackState,
    private val completed: Boolean,
    private val progress: PodcastProgress,
    private val playingState: PlaybackState?,
    private val nowPlaying: MediaItem?,
    private val color: Color,
    private val onClick: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        contentTracker.value = Unit
        // Only the first run moves compositionSource from Unknown to Content, and later runs leave
        // its value alone.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting clears the refs and constraints of the previous run so createRefs starts
        // fresh, and without it earlier declarations would stay in the scope.
        scope.reset()
        val constraintIds = scope.createRefs()
        // The destructuring order fixes which of the first four refs becomes play, title, date and
        // currentTime.
        val (play, title, date, currentTime) = constraintIds
        val modifier = with(scope) {
            // The button is a fixed 60 dp square pinned to the parent's top-left corner, and the
            // title, date and time are positioned relative to it.
            Modifier.size(60.dp).constrainAs(play) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
            }
        }
        // A missing audio duration is passed as 0, and the combined progress and duration values
        // are narrowed with toInt before reaching the button.
        CircularPlayButton(
            modifier = modifier,
            colors = CircularPlayButtonDefault.buttonColors(
                containerColor = color,
                contentColor = color,
                disabledContainerColor = color.copy(alpha = 0.25f)
            ),
            isPlaying = if (nowPlaying?.mediaId == "episode-${audio.id}") {
                // The live state is used only when the current media id equals "episode-" plus the
                // audio id. For example, audio id 42 matches mediaId "episode-42", while any other
                // item or no item gets a default PlaybackState.
                playingState ?: PlaybackState()
            } else {
                PlaybackState()
            },
            currentPosition = combineToCurrentProgress(
                episodeKey = "episode-${audio.id}",
                duration = audio.duration?.toLong() ?: 0,
                currentPosition = currentPosition,
                completed = completed,
                progress = progress,
                state = playingState ?: PlaybackState()
            ).toInt(),
            totalDuration = combineToCurrentDuration(
                episodeKey = "episode-${audio.id}",
                duration = audio.duration?.toLong() ?: 0,
                currentPosition = currentPosition,
                state = playingState ?: PlaybackState()
            ).toInt(),
            state = 0.05f,
            isClickable = true,
            alpha = 1f,
            onClick = { onClick() }
        )
        Text(
            text = audio.title ?: "",
            modifier = with(scope) {
                // The title stretches between the button's end and the parent's end and is cut to
                // one line with an ellipsis.
                Modifier.constrainAs(title) {
                    top.linkTo(parent.top)
                    start.linkTo(play.end)
                    end.linkTo(parent.end)
                    bottom.linkTo(date.top)

                    width = Dimension.fillToConstraints
                }
            },
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge
        )
        // dateFriendly wins when present. Otherwise the raw date, or an empty string, goes through
        // convertPublishedDateToRightFormat, and a null result becomes empty text.
        Text(
            text = audio.dateFriendly ?: (audio.date ?: "").convertPublishedDateToRightFormat() ?: "",
            modifier = with(scope) {
                Modifier.constrainAs(date) {
                    top.linkTo(title.bottom)
                    start.linkTo(play.end)
                    bottom.linkTo(currentTime.top)
                }
            },
            color = Color(
                android.graphics.Color.parseColor(
                    "#686a6c"
                ),
            )
        )
        Row(
            modifier = with(scope) {
                // The time row sits below the button and lines up with the title's start, not with
                // the button's end.
                Modifier.constrainAs(currentTime) {
                    top.linkTo(play.bottom)
                    start.linkTo(title.start)
                }
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This uses the same key, duration, position and state inputs as the button's
            // progress, with showRemaining set to true.
            val text = convertCurrentTimeToText(
                episodeKey = "episode-${audio.id}",
                duration = audio.duration?.toLong() ?: 0,
                currentPosition = currentPosition,
                completed = completed,
                progress = progress,
                state = playingState ?: PlaybackState(),
                showRemaining = true
            )
            Text(
                text = text,
                color = Color(
                    android.graphics.Color.parseColor(
                        "#c6c6c6"
                    ),
                ),
            )
        }

        // The first constraint set fills both states; later ones are sent through the channel.
        SideEffect {
            // SideEffect runs after the composition is applied, so the clone captures this run's
            // constraints and is not altered by the next reset.
            val set = RawConstraintSet(content = scope.containerObject.clone())
            if (start.value != null && end.value != null) {
                // trySend does not suspend, so if the channel is full or closed this snapshot is
                // not delivered.
                channel.trySend(element = set)
            } else {
                // end takes the value just stored in start, so both hold the same instance.
                start.value = set
                end.value = start.value
            }
        }
    }
}
