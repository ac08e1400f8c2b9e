/*
 * Composes one carousel item, a card and an arrow row, inside a constraint layout scope, then
 * captures the constraints that composition produced. Each call resets the scope and creates two
 * fresh references. The card is constrained against the arrow reference, and the arrow row is
 * pinned by CarouselItemConstraints. After composition is applied, a ConstraintSetUpdater, kept
 * across recompositions, snapshots the scope's constraints. It seeds the two constraint states or
 * sends the snapshot through the update channel. The active and pending states and the channel are
 * passed in from outside and shared with that updater.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.player.PlaybackState

import kotlinx.coroutines.channels.Channel

// Content of the carousel item's constraint layout; hands the resulting constraints on after each composition.
internal class CarouselConstraintContent(
    private val _constraintChangeTracker: MutableState<Unit>,
    private val _compositionType: Ref<CompositionSource>,
    private val _constrainScope: ConstraintLayoutScope,
    private val _constraintUpdateSignal: Channel<RawConstraintSet>,
    private val _activeConstraints: MutableState<RawConstraintSet?>,
    private val _pendingConstraints: MutableState<RawConstraintSet?>,
    private val carouselPosition: Int,
    private val activeCarouselPosition: Int,
    private val activePlaybackState: PlaybackState?,
    private val carouselTitle: String,
    private val carouselSubtitle: String,
    private val carouselIcon: String,
    private val carouselId: String,
    private val carouselImageUrl: String,
    private val carouselType: String,
    private val carouselImageStartPosition: Int,
    private val carouselPageNumber: Int?,
    private val carouselColor: Color,
    private val carouselImageClick: () -> Unit,
    private val carouselProgramInterface: List<FirebaseScheduleData>?,
    private val arrowForwardClick: () -> Unit,
    private val arrowBackClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        _constraintChangeTracker.value = Unit
        // Only an Unknown source is switched to Content, so a source that is already set is kept
        // as it is.
        if (_compositionType.value === CompositionSource.Unknown) {
            _compositionType.value = CompositionSource.Content
        }

        // Resetting clears the references and helpers left from the previous composition, so each
        // pass builds its constraints from an empty scope instead of adding to the old ones.
        _constrainScope.reset()
        val (
            arrowReferenceRef,
            carouselCardRef
        ) = _constrainScope.createRefs()

        // Only the item at the active position receives the playback state. With carouselPosition
        // 2 and activeCarouselPosition 2 the card gets activePlaybackState, while position 3 gets
        // null.
        val calculatedPlaybackState = if (carouselPosition == activeCarouselPosition) {
            activePlaybackState
        } else null

        with(_constrainScope) {
            CarouselCard(
                Modifier.constrainAs(
                    ref = carouselCardRef,
                    constrainBlock = remember(arrowReferenceRef) {
                        // The constrain block is remembered per arrow reference, so the same block
                        // object is reused while that reference stays equal across recompositions.
                        HomeCarouselItemConstraints(arrowReferenceRef)
                    }
                ),
                carouselTitle,
                carouselSubtitle,
                carouselIcon,
                carouselPosition,
                carouselId,
                calculatedPlaybackState,
                carouselImageUrl,
                carouselType,
                carouselImageStartPosition,
                carouselPageNumber,
                carouselColor,
                carouselImageClick
            )

            CarouselProgramArrows(
                modifier = Modifier
                    .fillMaxWidth()
                    .constrainAs(
                        ref = arrowReferenceRef,
                        constrainBlock = remember {
                            // CarouselItemConstraints is a singleton object, so remembering it
                            // without keys simply keeps that one instance.
                            CarouselItemConstraints
                        }
                    )
                    .padding(horizontal = 5.dp),
                scheduleElement = carouselProgramInterface,
                scrollForward = arrowForwardClick,
                scrollBackward = arrowBackClick
            )
        }

        val tracker = _constrainScope

        // The updater is rebuilt only when the scope or the channel changes. The two constraint
        // states are captured when it is created.
        val updater = remember(tracker, _constraintUpdateSignal) {
            ConstraintSetUpdater(
                tracker,
                _activeConstraints,
                _pendingConstraints,
                _constraintUpdateSignal
            )
        }
        // SideEffect runs the updater after every successful composition, so it snapshots the
        // constraints registered by both constrainAs calls above.
        SideEffect(effect = updater)
    }
}
