/*
 * Measures and places a ConstraintLayout's children by handing the work to a Measurer: measure
 * solves the constraint set against the incoming constraints, sizes this layout to the solved
 * width and height, then lets the measurer position each child. Both MutableState fields are read
 * inside measure, so a change to either makes Compose run measurement again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

private class ProfileSelectionBoxMeasurePolicy(
    private val contentTracker: MutableState<Int>,
    private val measurer: Measurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Int>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // State reads so that changes trigger a new measure pass
        contentTracker.value
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            optimizationLevel
        )
        // The value is unused; reading it lets a caller force a new measure pass just by changing
        // it.
        remeasureRequesterState.value
        return layout(size.width, size.height) {
            // Placement relies on the solution just computed by performMeasure, so it has to
            // follow that call within the same pass.
            with(measurer) { performLayout(measurables) }
        }
    }
}
