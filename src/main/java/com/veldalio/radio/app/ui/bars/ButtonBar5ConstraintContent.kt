/*
 * Composes the same two-button bar as the three-button variant, but its constraint blocks are
 * remembered class instances rather than inline lambdas. It marks the composition source as
 * Content if nothing has set it yet. After the scope is reset and the buttons are declared, a
 * remembered ButtonBar5ResetCallback runs as a SideEffect after each commit. That callback turns
 * the declared constraints into a snapshot that seeds start and end on first use and is sent to
 * the channel afterwards.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.material.ButtonDefaults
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
import com.veldalio.radio.app.ui.buttons.NavigationButton
import kotlinx.coroutines.channels.Channel

@Composable
fun ButtonBar5ConstraintContent(
    contentTracker: MutableState<Any?>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<RawConstraintSet>,
    start: MutableState<RawConstraintSet?>,
    end: MutableState<RawConstraintSet?>,
    prevButtonText: String,
    enableButtons: Boolean,
    prevClickAction: () -> Unit,
    nextButtonText: String,
    buttonColor: ULong,
    nextClickAction: () -> Unit
) {

    contentTracker.value = Unit
    // Only Unknown is replaced, so a source set earlier is kept.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }

    scope.reset()
    with(scope) {
        // The first ref is next and the second is prev; both exist before either constraint object
        // captures the other.
        val (nextButtonRef, prevButtonRef) = createRefs()
        NavigationButton(
            buttonText = prevButtonText,
            color = null,
            buttonTextColor = Color.Black,
            enabled = enableButtons,
            modifier = Modifier.constrainAs(
                prevButtonRef,
                remember(nextButtonRef) { ButtonBar5PrevConstraint(nextButtonRef) }
            ),
            preIcon = true,
            elevation = ButtonDefaults.elevation( // Set elevation to 0.dp
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                disabledElevation = 0.dp,
                hoveredElevation = 0.dp,
                focusedElevation = 0.dp
            ),
            onClick = prevClickAction
        )
        NavigationButton(
            buttonText = nextButtonText,
            color = Color(buttonColor),
            enabled = enableButtons,
            modifier = Modifier.constrainAs(
                nextButtonRef,
                remember(prevButtonRef) { ButtonBar5NextConstraint(prevButtonRef) }
            ),
            postIcon = true,
            onClick = nextClickAction
        )
    }
    // Keyed only on scope and channel, so start and end are captured once per key pair; new state
    // objects passed later are ignored until scope or channel changes.
    val resetCallback = remember(scope, channel) {
        ButtonBar5ResetCallback(scope, start, end, channel)
    }
    // Runs after every committed composition of this content, so each snapshot reflects the
    // constraints declared above.
    SideEffect(resetCallback)
}
