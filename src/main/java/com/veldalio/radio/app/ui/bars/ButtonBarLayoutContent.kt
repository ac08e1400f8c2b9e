/*
 * Composable content for a constraint layout that holds one navigation button centred in the bar.
 * Each run writes the shared tracker state, then clears and rebuilds the scope's references and
 * places the button. Only if the scope's helper hash changed during this pass does it schedule the
 * helpers-changed callback, which runs after the composition is applied.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.veldalio.radio.app.ui.buttons.NavigationButton

private class ButtonBarLayoutContent(
    private val contentTracker : MutableState<Unit>,
    private val scope : ConstraintLayoutScope,
    private val onHelpersChanged : () -> Unit,
    private val buttonText : String,
    private val buttonColor : Color,
    private val enableButton : Boolean,
    private val nextClickAction : () -> Unit
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        this.contentTracker.value = Unit


        // The hash is captured before reset so the rebuilt constraints can be compared against it.
        val hashCodeBeforeUpdate = this.scope.helpersHashCode
        this.scope.reset()

        val refs = this.scope.createRefs()
        val buttonRef = refs.component1()
        this.scope.apply {
            NavigationButton(
                this@ButtonBarLayoutContent.buttonText,
                this@ButtonBarLayoutContent.buttonColor,
                modifier = Modifier.constrainAs(buttonRef) {
                    // Linking all four edges to the parent centres the button both horizontally
                    // and vertically.
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                },
                enabled = this@ButtonBarLayoutContent.enableButton,
                onClick = this@ButtonBarLayoutContent.nextClickAction
            )
        }


        // Wrapping the callback in a SideEffect defers it until this composition is committed.
        if (this.scope.helpersHashCode != hashCodeBeforeUpdate) {
            SideEffect(this.onHelpersChanged)
        }
    }
}
