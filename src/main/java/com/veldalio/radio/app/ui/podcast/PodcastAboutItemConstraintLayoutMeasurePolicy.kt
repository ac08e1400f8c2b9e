/*
 * Measures the podcast about item by letting the measurer solve the inline constraint set against
 * the children, then sizing the layout to the solved width and height and leaving placement to the
 * measurer. Two states are read only to subscribe: contentTracker before measuring and
 * remeasureRequesterState after, so a change to either makes this measure run again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

class PodcastAboutItemConstraintLayoutMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Reading the states subscribes this measurement to their changes
        contentTracker.value
        // The solved width and height become this layout's size; the constraints, layout direction
        // and optimization level are passed on unchanged.
        val compositLayoutResult = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            optimizationLevel,
        )
        // The toggle flips this state, so reading it here ties each toggle to a new measurement.
        remeasureRequesterState.value
        return layout(
            compositLayoutResult.width,
            compositLayoutResult.height,
            placementBlock = PodcastAboutItemConstraintLayoutMeasureLambda(measurer, measurables)
        )
    }
}
