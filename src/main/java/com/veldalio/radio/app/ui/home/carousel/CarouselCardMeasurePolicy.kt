/*
 * Measures and places the carousel card's children with a ConstraintLayout Measurer driven by the
 * inline-DSL constraint set. Reading two shared states ties each measurement to content rebuilds
 * and to explicit remeasure requests.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

private class CarouselCardMeasurePolicy(public val contentTracker: MutableState<Unit>,
                                        public val measurer: Measurer, public val constraintSet: ConstraintSetForInlineDsl, public val optimizationLevel: Int, public val remeasureRequesterState: MutableState<Unit>) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Reading the states subscribes this measurement to content and remeasure changes.
        contentTracker.value
        // The measurer solves the constraint set against the incoming constraints and measures
        // every child, returning the container size used below.
        val layoutSize = measurer.performMeasure(constraints, layoutDirection, constraintSet, measurables, optimizationLevel)
        remeasureRequesterState.value
        return layout(layoutSize.width, layoutSize.height) {
            // Placement uses the positions computed by performMeasure, so it has to run after that
            // call within the same pass.
            with(measurer) { performLayout(measurables) }
        }
    }
}
