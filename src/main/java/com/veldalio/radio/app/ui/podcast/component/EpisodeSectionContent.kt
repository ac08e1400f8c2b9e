/*
 * Declares the content of a ConstraintLayout that lays out an episode bar. A more button sits at
 * the start with a download marker after it, a play button sits at the end with a progress bar
 * before it, and elapsed-time text sits between the more button and the bar. Each run resets the
 * shared scope, creates five refs and attaches a constraint lambda to each child's modifier. A
 * SideEffect then snapshots the scope's container into a RawConstraintSet, which either seeds the
 * shared start and end states or, once both hold a value, is pushed into the channel. Remembered
 * lambdas live in composer slots, so the order of group and remember calls must stay the same
 * between runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownloadDone
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.Ref
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.constraintlayout.compose.Visibility
import com.veldalio.radio.app.ui.buttons.MoreButton
import com.veldalio.radio.app.ui.buttons.NormalPlayableButton
import com.veldalio.radio.app.ui.podcast.convertCurrentTimeToText
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import kotlinx.coroutines.channels.Channel

// ConstraintLayout content of the episode bottom bar: more button, download marker,
// play button, progress bar and elapsed-time text.
class EpisodeSectionContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val episodeItem: Episode,
    private val displayLocation: ImageContainerMorePlace,
    private val episodeProgress: PodcastProgress,
    private val isEpisodeCompleted: Boolean,
    private val showDownloadIcon: Boolean?,
    private val onShowPodcastDetails: () -> Unit,
    private val onShowEpisodeDetails: () -> Unit,
    private val accentColor: Color,
    private val playbackState: PlaybackState?,
    private val onPlay: (Any?) -> Unit,
    private val currentPlaybackState: PlaybackState,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        sourceInformation(
            composer,
            "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8"
        )
        // The body is skipped only when the low two bits of changed equal 2 and the composer
        // reports skipping. For example, changed = 6 gives 6 and 3 = 2, so with skipping true
        // control goes to skipToGroupEnd, while changed = 1 always runs the body.
        if (changed and 0x3 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -74958949,
                    changed,
                    -0x1,
                    "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)"
                )
            }
            // Writes the shared tracker state on every run that is not skipped, before any child
            // is declared.
            contentTracker.value = Unit
            // Sets the source to Content only while it is still Unknown; any other value already
            // stored is left as it is.
            if (compositionSource.value == CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }
            // Clears the scope's earlier refs and constraints so that this run's createRefs and
            // constrainAs calls start from an empty state instead of adding to the previous run's.
            scope.reset()

            // Opens the group that spans every child below; the endReplaceGroup after the Text
            // call closes it, and the two must stay paired.
            composer.startReplaceGroup(1197086083)
            // The five refs are taken by position, so the component order here decides which child
            // each ref constrains.
            val ids = scope.createRefs()
            val moreButtonRef = ids.component1()
            val timeTextRef = ids.component2()
            val progressRef = ids.component3()
            val playButtonRef = ids.component4()
            val downloadIconRef = ids.component5()

            val moreButtonModifier: Modifier = Modifier
            composer.startReplaceGroup(38617331)
            // rememberedValue returns Composer.Empty only on the first pass through this slot, so
            // this empty semantics lambda is built once and reused afterwards.
            var moreButtonSemanticsCache = composer.rememberedValue()
            if (moreButtonSemanticsCache == Composer.Empty) {
                moreButtonSemanticsCache = { _: SemanticsPropertyReceiver -> }
                composer.updateRememberedValue(moreButtonSemanticsCache)
            }
            val moreButtonSemantics = moreButtonSemanticsCache as SemanticsPropertyReceiver.() -> Unit
            composer.endReplaceGroup()
            val moreButtonSemanticsModifier = moreButtonModifier.semantics(properties = moreButtonSemantics)
            composer.startReplaceGroup(38620384)
            var moreButtonConstraintsCache = composer.rememberedValue()
            // This constraint lambda reads only the parent, so it has no change keys and is stored
            // once: the start edge goes on the parent's start, centred vertically.
            if (moreButtonConstraintsCache == Composer.Empty) {
                moreButtonConstraintsCache = { constrainScope: ConstrainScope ->
                    constrainScope.start.linkTo(constrainScope.parent.start)
                    constrainScope.centerVerticallyTo(constrainScope.parent)
                }
                composer.updateRememberedValue(moreButtonConstraintsCache)
            }
            val moreButtonConstraints = moreButtonConstraintsCache as ConstrainScope.() -> Unit
            composer.endReplaceGroup()
            val moreButtonConstrained = with(scope) {
                moreButtonSemanticsModifier.constrainAs(moreButtonRef, moreButtonConstraints)
            }
            // Built fresh on every run from the episode, place, progress and completion flag;
            // unlike the callbacks below it is not remembered.
            val moreTypes: ImageContainerMoreTypes = ImageContainerMoreTypes.Episode(
                episodeItem,
                displayLocation,
                episodeProgress,
                isEpisodeCompleted
            )
            composer.startReplaceGroup(38634573)
            // Using `or` rather than `||` makes both changed checks run every time, because each
            // one reads and updates its own slot and short-circuiting would shift the later slots.
            // The wrapper is rebuilt when either the episode instance or the callback changes,
            // even though it only calls the callback.
            val podcastDetailsChanged =
                composer.changedInstance(episodeItem) or composer.changed(onShowPodcastDetails)
            var showPodcastDetailsCache = composer.rememberedValue()
            if (podcastDetailsChanged || showPodcastDetailsCache == Composer.Empty) {
                showPodcastDetailsCache = { onShowPodcastDetails() }
                composer.updateRememberedValue(showPodcastDetailsCache)
            }
            val showPodcastDetails = showPodcastDetailsCache as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(38641080)
            // Same pattern with a single key: the wrapper is replaced only when
            // onShowEpisodeDetails changes.
            val episodeDetailsChanged = composer.changed(onShowEpisodeDetails)
            var showEpisodeDetailsCache = composer.rememberedValue()
            if (episodeDetailsChanged || showEpisodeDetailsCache == Composer.Empty) {
                showEpisodeDetailsCache = { onShowEpisodeDetails() }
                composer.updateRememberedValue(showEpisodeDetailsCache)
            }
            val showEpisodeDetails = showEpisodeDetailsCache as () -> Unit
            composer.endReplaceGroup()
            MoreButton(
                moreButtonConstrained,
                moreTypes,
                showDownloadIcon,
                showPodcastDetails,
                showEpisodeDetails,
                composer,
                0,
                0
            )

            val downloadIconModifier: Modifier = Modifier
            composer.startReplaceGroup(38645946)
            // Keyed on the more button ref and the icon flag, so toggling showDownloadIcon
            // rebuilds the lambda with the new visibility.
            val downloadIconChanged = composer.changed(moreButtonRef) or composer.changed(showDownloadIcon)
            var downloadIconConstraintsCache = composer.rememberedValue()
            if (downloadIconChanged || downloadIconConstraintsCache == Composer.Empty) {
                downloadIconConstraintsCache = { constrainScope: ConstrainScope ->
                    constrainScope.start.linkTo(moreButtonRef.end)
                    constrainScope.centerVerticallyTo(constrainScope.parent)
                    constrainScope.visibility =
                        if (showDownloadIcon == true) Visibility.Visible else Visibility.Gone
                }
                composer.updateRememberedValue(downloadIconConstraintsCache)
            }
            val downloadIconConstraints = downloadIconConstraintsCache as ConstrainScope.() -> Unit
            composer.endReplaceGroup()
            val downloadIconConstrained = with(scope) {
                downloadIconModifier.constrainAs(downloadIconRef, downloadIconConstraints)
            }
            // Always composed and tinted with the accent colour; whether it shows is decided by
            // the visibility set in its constraints above.
            Icon(
                Icons.Default.FileDownloadDone,
                "episodeItem nedlastet",
                downloadIconConstrained,
                accentColor,
                composer,
                0x30,
                0
            )

            val playButtonModifier: Modifier = Modifier
            composer.startReplaceGroup(38662732)
            var playButtonConstraintsCache = composer.rememberedValue()
            // Anchored only to the parent's end, so like the more button's lambda it has no keys
            // and is built once.
            if (playButtonConstraintsCache == Composer.Empty) {
                playButtonConstraintsCache = { constrainScope: ConstrainScope ->
                    constrainScope.end.linkTo(constrainScope.parent.end)
                    constrainScope.centerVerticallyTo(constrainScope.parent)
                }
                composer.updateRememberedValue(playButtonConstraintsCache)
            }
            val playButtonConstraints = playButtonConstraintsCache as ConstrainScope.() -> Unit
            composer.endReplaceGroup()
            val playButtonConstrained = with(scope) {
                playButtonModifier.constrainAs(playButtonRef, playButtonConstraints)
            }
            composer.startReplaceGroup(38668940)
            // The wrapper forwards its single argument unchanged to onPlay and is rebuilt only
            // when onPlay changes.
            val playChanged = composer.changed(onPlay)
            var playActionCache = composer.rememberedValue()
            if (playChanged || playActionCache == Composer.Empty) {
                playActionCache = { value: Any? -> onPlay(value) }
                composer.updateRememberedValue(playActionCache)
            }
            val playAction = playActionCache as (Any?) -> Unit
            composer.endReplaceGroup()
            NormalPlayableButton(playButtonConstrained, Color(0UL), playbackState, playAction, composer, 0, 2)

            // The bar takes 20% of the width offered to it, for example 80 dp when 400 dp is
            // available.
            val progressModifier = Modifier.fillMaxWidth(0.2f)
            composer.startReplaceGroup(38675206)
            val progressConstraintsChanged = composer.changed(playButtonRef)
            var progressConstraintsCache = composer.rememberedValue()
            // Rebuilt when the play button ref changes, because the bar's end edge is linked to
            // that button's start.
            if (progressConstraintsChanged || progressConstraintsCache == Composer.Empty) {
                progressConstraintsCache = { constrainScope: ConstrainScope ->
                    constrainScope.end.linkTo(playButtonRef.start)
                    constrainScope.centerVerticallyTo(constrainScope.parent)
                }
                composer.updateRememberedValue(progressConstraintsCache)
            }
            val progressConstraints = progressConstraintsCache as ConstrainScope.() -> Unit
            composer.endReplaceGroup()
            val progressConstrained = with(scope) {
                progressModifier.constrainAs(progressRef, progressConstraints)
            }
            // The unfilled track uses the accent colour at 20% alpha, while the filled part uses
            // the full accent colour.
            val trackColor = accentColor.copy(alpha = 0.2f)
            composer.startReplaceGroup(38688117)
            // Five keys are checked with non-short-circuit `or`, even though the lambda reads only
            // the completion flag and the progress object; a change in any of them replaces the
            // lambda.
            val progressChanged = composer.changedInstance(episodeItem) or
                composer.changedInstance(currentPlaybackState) or
                composer.changed(isEpisodeCompleted) or
                composer.changedInstance(episodeProgress) or
                composer.changedInstance(playbackState)
            var progressValueCache = composer.rememberedValue()
            if (progressChanged || progressValueCache == Composer.Empty) {
                // A completed episode always shows a full bar; otherwise the stored fraction is
                // used. So a progress of 0.35 fills about a third of the bar, and completion turns
                // even 0.9 into 1.
                progressValueCache = {
                    if (isEpisodeCompleted) 1f else episodeProgress.progress
                }
                composer.updateRememberedValue(progressValueCache)
            }
            val progressValue = progressValueCache as () -> Float
            composer.endReplaceGroup()
            composer.startReplaceGroup(38702692)
            var stopIndicatorCache = composer.rememberedValue()
            if (stopIndicatorCache == Composer.Empty) {
                // An empty draw lambda, so no stop indicator is drawn at the end of the track.
                stopIndicatorCache = { _: DrawScope -> }
                composer.updateRememberedValue(stopIndicatorCache)
            }
            val stopIndicator = stopIndicatorCache as DrawScope.() -> Unit
            composer.endReplaceGroup()
            LinearProgressIndicator(
                progressValue,
                progressConstrained,
                accentColor,
                trackColor,
                StrokeCap.Butt,
                0.dp,
                stopIndicator,
                composer,
                1572864,
                0x30
            )

            val timeTextModifier: Modifier = Modifier
            composer.startReplaceGroup(38705518)
            var timeTextSemanticsCache = composer.rememberedValue()
            if (timeTextSemanticsCache == Composer.Empty) {
                timeTextSemanticsCache = { _: SemanticsPropertyReceiver -> }
                composer.updateRememberedValue(timeTextSemanticsCache)
            }
            val timeTextSemantics = timeTextSemanticsCache as SemanticsPropertyReceiver.() -> Unit
            composer.endReplaceGroup()
            val timeTextSemanticsModifier = timeTextModifier.semantics(properties = timeTextSemantics)
            composer.startReplaceGroup(38708654)
            // Rebuilt when either neighbouring ref changes, since the text's start follows the
            // more button's end and its end follows the bar's start.
            val timeTextConstraintsChanged = composer.changed(progressRef) or composer.changed(moreButtonRef)
            var timeTextConstraintsCache = composer.rememberedValue()
            if (timeTextConstraintsChanged || timeTextConstraintsCache == Composer.Empty) {
                timeTextConstraintsCache = { constrainScope: ConstrainScope ->
                    constrainScope.start.linkTo(moreButtonRef.end)
                    constrainScope.end.linkTo(progressRef.start)
                    constrainScope.centerVerticallyTo(constrainScope.parent)
                }
                composer.updateRememberedValue(timeTextConstraintsCache)
            }
            val timeTextConstraints = timeTextConstraintsCache as ConstrainScope.() -> Unit
            composer.endReplaceGroup()
            val timeTextConstrained = with(scope) {
                timeTextSemanticsModifier.constrainAs(timeTextRef, timeTextConstraints)
            }
            // The key string is built from the episode id; for example, id 42 gives "episode-42".
            val timeTextId = "episode-" + episodeItem.id
            // The duration is scaled by 1000 into milliseconds, so 1800 becomes 1,800,000; a null
            // duration gives 0.
            val durationMs = (episodeItem.duration?.toLong() ?: 0L) * 1000
            // A null playback state is replaced by a default PlaybackState(), so the formatter
            // always receives a value.
            val timeText = convertCurrentTimeToText(
                timeTextId,
                durationMs,
                currentPlaybackState,
                isEpisodeCompleted,
                episodeProgress,
                playbackState ?: PlaybackState(),
                false
            )
            val fontSize = 16.sp
            // Greyed-out 16 sp text, end-aligned within the span between the more button and the
            // bar, and clipped rather than ellipsized when it does not fit.
            Text(
                timeText,
                timeTextConstrained,
                PodcastEpisodeSectionConstants.COLOR_GREYED_OUT,
                fontSize,
                null,
                null,
                null,
                TextUnit.Unspecified,
                null,
                TextAlign.End,
                TextUnit.Unspecified,
                TextOverflow.Clip,
                false,
                0,
                0,
                null,
                TextStyle.Default,
                composer,
                3456,
                0,
                130544
            )
            composer.endReplaceGroup()

            // The markers wrap the remembered effect. It is rebuilt only when the scope or channel
            // instance changes, while start, end and the container are read at the moment it runs.
            sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
            val effectChanged = composer.changedInstance(scope) or composer.changedInstance(channel)
            var effectCache = composer.rememberedValue()
            if (effectChanged || effectCache == Composer.Empty) {
                // Sends the rebuilt constraint set once both start and end are known, otherwise seeds them.
                val effect: () -> Unit = {
                    val constraintSet = RawConstraintSet(scope.containerObject.clone())
                    if (start.value != null && end.value != null) {
                        // trySend does not suspend and its result is ignored, so a set that cannot
                        // be delivered is dropped.
                        channel.trySend(constraintSet)
                    } else {
                        start.value = constraintSet
                        // Both states now hold the same instance, so a later run that finds both
                        // non-null sends through the channel instead.
                        end.value = start.value
                    }
                }
                effectCache = effect
                composer.updateRememberedValue(effectCache)
            }
            val constraintSetEffect = effectCache as () -> Unit
            sourceInformationMarkerEnd(composer)
            // SideEffect runs after this composition is applied, so the snapshot includes every
            // constrainAs call made above in this run.
            SideEffect(constraintSetEffect, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the previous output for the whole group without running any child or the
            // effect.
            composer.skipToGroupEnd()
        }
    }
}
