/*
 * Requests a fresh measure of the schedule row by flipping the boolean that the measure policy
 * reads. It also sets knownDirty on the shared constraint set.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

internal class ScheduleRowRemeasureRequest(
    private val remeasureRequesterState:MutableState<Boolean>,
    private val constraintSet:ConstraintSetForInlineDsl
):() -> Unit {
    public override operator fun invoke() {
        // Only the change matters, so both true and false trigger a remeasure.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.knownDirty = true
    }
}
