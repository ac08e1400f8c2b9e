/*
 * Builds the body of a podcast episode row inside a constraint layout scope. It places a more
 * button, a play or stop icon button, a linear progress bar ending at that button, and a one-line
 * time text ending at the progress bar. The bar and the text are both derived from the same
 * episode, progress, position and playback inputs. After each applied composition, a remembered
 * ConstraintSetCapture runs as a side effect. It feeds the shared start and end states and the
 * channel that it receives along with the scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.veldalio.radio.app.ui.buttons.MoreButton
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMoreTypes
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

import kotlinx.coroutines.channels.Channel

class PodcastEpisodeItemConstraintContent(
	private val contentTracker: MutableState<Unit>,
	private val content: Ref<CompositionSource>,
	private val scope: ConstraintLayoutScope,
	private val channel: Channel<RawConstraintSet>,
	private val start: MutableState<RawConstraintSet?>,
	private val end: MutableState<RawConstraintSet?>,
	private val episode: Episode,
	private val progress: PodcastProgress,
	private val completedListenToBefore: Boolean,
	private val isEpisodeDownloaded: Boolean?,
	private val onNavigateToPodcast: () -> Unit,
	private val onClick: () -> Unit,
	private val lastPlayedElement: PlayableMetadata,
	private val playingState: PlaybackState,
	private val onStop: () -> Unit,
	private val onPlay: (PlaybackState?) -> Unit,
	private val currentPosition: PlaybackState,
	private val color: Color,
	private val spaceBetweenComponents: Dp
) : (Composer, Int) -> Unit {
	override fun invoke(composer: Composer, invalid: Int) {
		sourceInformation(composer, "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8")
		// When the low two bits of invalid equal 0b10 and the composer allows skipping, the body
		// is skipped in the else branch; any other case runs it.
		if ((invalid and 0b11) != 0b10 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(
					-74958949, invalid, -1, "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)"
				)
			}
			// Written on every run of the body; the tracker is state handed in by the caller.
			contentTracker.value = Unit
			// Only an Unknown source is promoted to Content; any other value is left as it is.
			if (content.value == CompositionSource.Unknown) {
				content.value = CompositionSource.Content
			}
			// Clears the scope before createRefs, so the references below are issued afresh on
			// each pass.
			scope.reset()
			
			with(scope) {
				// One reference per child; each child binds to its reference through constrainAs.
				val (
					moreButton,
					episodeDurationCurrentTime,
					playerButton,
					progressBarEpisode,
				) = scope.createRefs()
				MoreButton(modifier = Modifier
					.background(Color.Black)
					.constrainAs(moreButton, MoreButtonConstraint()),
					podcastType = ImageContainerMoreTypes.Episode(
						episode = episode,
						screenDisplayType = ImageContainerMorePlace.EpisodePlace,
						podcastProgress = progress,
						isEpisodeCompleted = completedListenToBefore
					),
					isEpisodeDownloaded = isEpisodeDownloaded,
					onNavigation = onNavigateToPodcast,
					onClickCallback = onClick
				)
				
				IconButton(
					onClick = PlayerActionCallback(
						lastPlayedElement, episode, playingState, onStop, onPlay
					),
					modifier = Modifier.constrainAs(playerButton, IconButtonConstraint()),
				) {
					PlayerIconContent(
						lastPlayedElement = lastPlayedElement, episode = episode, playingState = playingState
					)
				}
				
				// The duration is scaled by 1000, so 95 becomes 95000, and a null duration becomes
				// 0; the text below uses the same inputs.
				val progressValue = convertCurrentTimeToProgress(
					episodeId = "episode-${episode.id}",
					duration = (episode.duration?.toLong() ?: 0L) * 1000L,
					currentPosition = currentPosition,
					completedListenToBefore = completedListenToBefore,
					progress = progress,
					playingState = playingState
				)
				
				// Takes a fifth of the available width; its constraint ends it at the start of the
				// play button.
				LinearProgressIndicator(progress = progressValue,
					Modifier
						.fillMaxWidth(0.2f)
						.constrainAs(progressBarEpisode, PlayButtonConstraint(playerButton)), color = color,
				)
				
				// Ends at the start of the progress bar, with spaceBetweenComponents as the gap.
				Text(
					text = convertCurrentTimeToText(
						"episode-${episode.id}",
						(episode.duration?.toLong() ?: 0L) * 1000L,
						currentPosition,
						completedListenToBefore,
						progress,
						playingState,
						false
					),
					modifier = Modifier.constrainAs(
						episodeDurationCurrentTime,
						ProgressBarConstraint(
							progressBarEpisode, spaceBetweenComponents
						)
					),
					color = Color(android.graphics.Color.parseColor("#7f8082")),
					maxLines = 1
				)
			}
			
			sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
			// The capture object is rebuilt when the scope or the channel is a different instance,
			// or on first composition when nothing is remembered yet.
			val captureChanged = composer.changedInstance(scope) or composer.changedInstance(channel)
			var captureEffect = composer.rememberedValue()
			if (captureChanged || captureEffect == Composer.Empty) {
				captureEffect = ConstraintSetCapture(scope, start, end, channel)
				composer.updateRememberedValue(captureEffect)
			}
			sourceInformationMarkerEnd(composer)
			// Runs after each applied composition. The first call stores the same captured set in
			// both start and end, and later calls send each new set to the channel with trySend.
			SideEffect(
				captureEffect as ConstraintSetCapture
			)
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			// No change was signalled, so the previous output of this group is kept.
			composer.skipToGroupEnd()
		}
	}
}
