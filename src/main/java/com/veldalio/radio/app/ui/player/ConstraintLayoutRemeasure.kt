/*
 * A zero-argument callback that forces the constraint layout to measure again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import kotlin.jvm.internal.Lambda

class ConstraintLayoutRemeasure(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSetForInlineDsl: ConstraintSetForInlineDsl
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Flipping the flag instead of setting it to true changes the value on every call (false
        // to true to false). Each call is therefore a real state write that the measure policy's
        // read picks up.
        remeasureRequesterState.value = !remeasureRequesterState.value
        // This makes the next measurement treat the constraint set as changed instead of reusing
        // its earlier result.
        constraintSetForInlineDsl.knownDirty = true
    }
}
