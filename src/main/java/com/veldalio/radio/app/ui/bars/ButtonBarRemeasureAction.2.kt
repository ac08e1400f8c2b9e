/*
 * Callback that forces the button bar to remeasure. Flipping the boolean always changes its value,
 * which invalidates the measure policy that reads it, and the constraint set is flagged dirty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

private class ButtonBarRemeasureAction(
    private val remeasureRequesterState : MutableState<Boolean>,
    private val constraintSet : ConstraintSetForInlineDsl
): () -> Unit {

    override fun invoke() {
        this@ButtonBarRemeasureAction.remeasureRequesterState.value = !this@ButtonBarRemeasureAction.remeasureRequesterState.value
        this@ButtonBarRemeasureAction.constraintSet.knownDirty = true
    }
}
