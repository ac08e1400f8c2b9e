/*
 * Acts as the content block of a ConstraintLayout and shares mutable state with the layout that
 * owns it. Each composition marks the tracker, resets the scope and creates two references. A box
 * is constrained by BoxConstraint, and a column is constrained against the box. The column lists
 * every episode with a divider, then a "more" item. A side effect then passes the scope's
 * constraints on through the shared channel and the start and end states.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Audio
import com.veldalio.radio.core.network.model.Item
import kotlinx.coroutines.channels.Channel

/**
 * Content of the section player's ConstraintLayout: a box on one side and
 * a column with the episodes and the "more" button on the other.
 */
class SectionPlayerConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any?>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
    private val density: Density,
    private val item: Item,
    private val buttonText: String,
    private val color: Color,
    private val podcastClick: Function2<Any?, Any?, Any?>,
    private val episodeProgress: Map<String, PodcastProgress>,
    private val episodeCompleted: Map<String, *>,
    private val playingState: PlaybackState,
    private val currentPosition: PlaybackState,
    private val nowPlaying: MediaItem,
    private val audioOnClick: (Audio) -> Unit
) {
    @Composable
    operator fun invoke() {
        // The tracker is written on every composition, so anything reading it sees that the
        // content ran again.
        contentTracker.value = Unit
        // The source changes only from Unknown to Content. A source that is already set is left
        // unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clearing the scope first lets createRefs start fresh, so this pass gets exactly two
        // references and no constraints left over from earlier passes.
        scope.reset()
        val createRefs = scope.createRefs()
        val boxed = createRefs.component1()
        val column = createRefs.component2()
        val modifier = Modifier
        // With no keys, the same BoxConstraint instance is kept across recompositions.
        val boxConstraint = remember {
            BoxConstraint
        }
        BoxWithConstraints(with(scope) { modifier.constrainAs(boxed, boxConstraint) }) {
            BoxContent(density, item)
        }
        val modifier2 = Modifier
        // Keyed on the box reference, so a new reference after a reset builds a new constraint
        // block tied to it.
        val updatedConstraintContent = remember(boxed) {
            ReferenceConstraint(boxed)
        }
        // Padding comes after constrainAs, so the 10dp inset falls inside the area the constraints
        // give the column.
        val scopedModifier = with(scope) { modifier2.constrainAs(column, updatedConstraintContent) }
            .padding(10.dp)
        Column(scopedModifier, Arrangement.Top, Alignment.Start) {
            // A null audio list skips all episodes, and only the "more" item is shown.
            val audioList = item.audio
            if (audioList != null) {
                for (audio in audioList) {
                    // Progress is null for an episode with no entry. Completion depends only on
                    // whether the id is present as a key, and the stored value is never read.
                    val progress = episodeProgress.get(audio.id)
                    val episodeCompleted = episodeCompleted.containsKey(audio.id)
                    // The click wrapper is rebuilt only when the callback or this episode changes.
                    val updatedContextAudio = remember(audioOnClick, audio) {
                        AudioClick(audioOnClick, audio)
                    }
                    SectionPlayerItem(
                        audio,
                        color,
                        playingState,
                        currentPosition,
                        nowPlaying,
                        progress,
                        episodeCompleted,
                        updatedContextAudio,
                    )
                    // A divider follows every episode, including the last one, so one always sits
                    // directly above the "more" item.
                    val dividerModifier = Modifier.fillMaxWidth()
                    HorizontalDivider(
                        dividerModifier.padding(
                            top = 20.dp,
                            bottom = 20.dp,
                        ),
                    )
                }
            }
            // Rebuilt only when the podcast click handler or the item changes.
            val updatedConstraintContent2 =
                remember(podcastClick, item){
                    PodcastClick(podcastClick, item)
                }
            SectionPlayerMoreItem(
                buttonText,
                color,
                updatedConstraintContent2,
            )
        }
        // Keyed on scope and channel only, so start and end are captured when the side effect is
        // first built.
        val updatedBoxContent = remember(scope, channel) {
            ConstraintLayoutSideEffect(scope, start, end, channel)
        }
        // SideEffect runs after each successful composition, so the constraints are sent only once
        // both children have been composed.
        SideEffect(updatedBoxContent)

    }
}
