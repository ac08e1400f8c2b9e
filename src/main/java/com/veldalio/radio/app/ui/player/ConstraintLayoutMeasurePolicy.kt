/*
 * Measures the constraint layout's children through a Measurer and hands placement to a
 * ConstraintLayoutPlacement. Reading contentTracker and remeasureRequesterState inside measure
 * registers both as state reads. As a result, a write from ConstraintLayoutContent or a toggle
 * from ConstraintLayoutRemeasure invalidates this measurement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

class ConstraintLayoutMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer,
    private val constraintSetForInlineDsl: ConstraintSetForInlineDsl,
    private val measurerOptimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Read so that content changes trigger a new measurement
        contentTracker.value
        // Solves the inline-DSL constraint set against the incoming constraints and layout
        // direction, and returns the size of the whole layout.
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSetForInlineDsl,
            measurables,
            measurerOptimizationLevel
        )
        // Read so that remeasure requests trigger a new measurement
        remeasureRequesterState.value
        // Placement runs later, in the layout phase, using the same measurer and measurables that
        // were just measured.
        return layout(size.width, size.height, placementBlock = ConstraintLayoutPlacement(measurer, measurables))
    }
}
