/*
 * Composable content for a constraint layout with a back button and a next navigation button side
 * by side. Each composition writes the shared tracker, records the first composition as
 * content-driven, and rebuilds both references and their links. After commit it snapshots the
 * scope's constraints. The first snapshot seeds both the start and end states, and once both
 * exist, later snapshots are sent through the channel instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.veldalio.radio.app.ui.buttons.NavigationButton

import kotlinx.coroutines.channels.Channel

private class ButtonBarSideBySideContent(
    private val contentTracker : MutableState<Unit>,
    private val compositionSource : Ref<CompositionSource>,
    private val scope : ConstraintLayoutScope,
    private val channel : Channel<RawConstraintSet>,
    private val start : MutableState<RawConstraintSet?>,
    private val end : MutableState<RawConstraintSet?>,
    private val prevButtonText : String,
    private val enableButtons : Boolean,
    private val prevClickAction : () -> Unit,
    private val nextButtonText : String,
    private val buttonColor : Color,
    private val nextClickAction : () -> Unit
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        /* Writing the tracker invalidates the measure policy, which reads it */
        this.contentTracker.value = Unit



        /*
            An unknown source means this is the first composition; mark it as
            driven by the content.
         */
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // This clears the previous pass's references and constraints so that the links below are
        // built fresh in each composition.
        this.scope.reset()

        // The first reference goes to the next button and the second to the back button, so the
        // order only decides which name each gets.
        val refs = this.scope.createRefs()
        val nextButtonRef = refs.component1()
        val prevButtonRef = refs.component2()

        // Every elevation state is zero, so the back button is drawn flat, while the next button
        // is passed no elevation argument.
        val buttonElevation = ButtonDefaults.elevation(0.dp, 0.dp,0.dp,0.dp, 0.dp)
        this.scope.apply {
            NavigationButton(
                this@ButtonBarSideBySideContent.prevButtonText,
                null,
                modifier = Modifier.constrainAs(prevButtonRef) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    // Each button's inner edge is linked to the other's with a 32 dp margin, which
                    // ties the two buttons together horizontally between the parent's edges.
                    end.linkTo(nextButtonRef.start, 32.dp)
                },
                buttonTextColor = Color.Black,
                enabled = this@ButtonBarSideBySideContent.enableButtons,
                preIcon = true,
                elevation = buttonElevation,
                onClick = this@ButtonBarSideBySideContent.prevClickAction
            )

            NavigationButton(
                this@ButtonBarSideBySideContent.nextButtonText,
                this@ButtonBarSideBySideContent.buttonColor,
                modifier = Modifier.constrainAs(nextButtonRef) {
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(prevButtonRef.end, 32.dp)
                },
                enabled = this@ButtonBarSideBySideContent.enableButtons,
                postIcon = true,
                onClick = this@ButtonBarSideBySideContent.nextClickAction
            )
        }


        // Send the new constraint set once start and end exist, otherwise seed both with it
        SideEffect {
            // Cloning the container keeps this snapshot independent of the scope, which the next
            // composition resets.
            val newConstraintSet = RawConstraintSet(this.scope.containerObject.clone())
            if (this.start.value != null && this.end.value != null) {
                // trySend does not suspend, so if the channel cannot accept the set right now,
                // this snapshot is not delivered.
                this.channel.trySend(newConstraintSet)
            }
            else {
                this.start.value = newConstraintSet

                // For example, on the first composition both states are null, so start and end
                // both hold set A, and a later composition sends set B through the channel
                // instead.
                this.end.value = this.start.value
            }
        }
    }
}
