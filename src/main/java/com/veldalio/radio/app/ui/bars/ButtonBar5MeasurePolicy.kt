/*
 * Measures by delegating to Measurer.performMeasure with the inline constraint set and
 * optimization level. It reports that size with a ButtonBar5PlacementBlock that later places the
 * same measurables. During measure it reads contentTracker and remeasureRequesterState, so a
 * content recomposition or a toggle from ButtonBar5RemeasureRequest invalidates this measurement
 * and it runs again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

class ButtonBar5MeasurePolicy(
    private val contentTracker: MutableState<Any?>,
    private val measurer: Measurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>
) :
    MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Read so that content updates are observed by this measurement
        contentTracker.value

        val result = measurer.performMeasure(
            constraints,
            layoutDirection, constraintSet, measurables,
            optimizationLevel
        )

        // Read so that a remeasure request invalidates this measurement
        remeasureRequesterState.value

        // Placement is deferred: the block runs in the placement phase with the same measurables
        // list passed to performMeasure.
        return layout(
            result.width,
            result.height,
            placementBlock = ButtonBar5PlacementBlock(measurer, measurables)
        )
    }
}
