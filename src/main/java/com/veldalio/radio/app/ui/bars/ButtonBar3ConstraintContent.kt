/*
 * Composes a two-button bar inside a ConstraintLayout scope: a prev button with zero elevation,
 * black text and a leading icon, and a next button tinted with buttonColor and a trailing icon.
 * Each button is pinned to the parent's top and bottom, and the two are linked to each other with
 * a 32dp gap. Each composition writes contentTracker, then resets the scope and recreates the
 * refs. The helpers hash is compared before and after composing, and onHelpersChanged runs only
 * when composing changed it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.veldalio.radio.app.ui.buttons.NavigationButton

@Composable
fun ButtonBar3ConstraintContent(
    contentTracker: MutableState<Any?>,
    scope: ConstraintLayoutScope,
    onHelpersChanged: () -> Unit,
    prevButtonText: String,
    enableButtons: Boolean,
    prevClickAction: () -> Unit,
    nextButtonText: String,
    buttonColor: ULong,
    nextClickAction: () -> Unit
) {
    // Writing the tracker invalidates anything that read it, so observers learn that this content
    // recomposed.
    contentTracker.value = Unit
    // Captured before reset and composing so it can be compared with the value afterwards.
    val helpersHashCode = scope.helpersHashCode
    // Clears what the previous composition declared, so the refs and constraints below are built
    // fresh on each composition.
    scope.reset()
    with(scope) {
        // Destructuring order puts next first and prev second; both refs exist before either
        // constrainAs block runs, so each button can link to the other.
        val (nextButtonRef, prevButtonRef) = createRefs()
        NavigationButton(
            buttonText = prevButtonText,
            color = null,
            buttonTextColor = Color.Black,
            enabled = enableButtons,
            modifier = Modifier.constrainAs(prevButtonRef) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                // Together with the next button's start link, this ties the two buttons to each
                // other with 32dp on each side of the gap.
                end.linkTo(nextButtonRef.start, 32.dp)
            },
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
            modifier = Modifier.constrainAs(nextButtonRef) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(prevButtonRef.end, 32.dp)
                end.linkTo(parent.end)
            },
            postIcon = true,
            onClick = nextClickAction
        )
    }
    // Helpers changed while composing the content
    if (scope.helpersHashCode != helpersHashCode) {
        // SideEffect runs the callback after the composition commits, not while it is in progress.
        SideEffect(onHelpersChanged)
    }
}
