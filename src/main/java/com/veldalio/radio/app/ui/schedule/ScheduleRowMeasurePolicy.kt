/*
 * Measures and places the schedule row's children through the constraintlayout Measurer, using the
 * inline-DSL constraint set built from the row's scope. It reads two shared states so that content
 * writes and remeasure requests both start a new measure pass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

internal class ScheduleRowMeasurePolicy(
    private val contentTracker:MutableState<Unit>,
    private val measurer:Measurer,
    private val constraintSet:ConstraintSetForInlineDsl,
    private val optimizationLevel:Int,
    private val remeasureRequesterState:MutableState<Boolean>
):MeasurePolicy {
    public override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Reading the states subscribes this measure pass to content and remeasure changes.
        contentTracker.value
        // performMeasure solves the constraints for the incoming size limits and layout direction,
        // then returns the root size that layout uses below.
        val rootSize = measurer.performMeasure(constraints, layoutDirection, constraintSet, measurables, optimizationLevel)
        remeasureRequesterState.value
        // performLayout places each measurable at its solved position, so it relies on
        // performMeasure having run earlier in this same pass.
        return layout(rootSize.width, rootSize.height) {
            with(measurer) { performLayout(measurables) }
        }
    }
}
