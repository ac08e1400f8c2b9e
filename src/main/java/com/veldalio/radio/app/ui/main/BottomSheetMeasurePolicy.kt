/*
 * Compose measure policy that hands all sizing of the bottom sheet's children to a
 * ConstraintLayout Measurer, using internal library members. It reads two shared snapshot states
 * during measurement, so a write to either one, such as the toggle from
 * BottomSheetRemeasureRequest, invalidates this pass and runs it again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

class BottomSheetMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        contentTracker.value // State read so that content changes trigger a remeasure
        // Sizes the whole layout from the constraint set and the incoming constraints; the same
        // measurer is then passed on to the placement block below.
        val size = measurer.performMeasure(
            constraints = constraints,
            layoutDirection = layoutDirection,
            constraintSet = constraintSet,
            measurables = measurables,
            optimizationLevel = optimizationLevel
        )
        // Read only to subscribe, since its value is ignored, so any toggle, from true or from
        // false, triggers a remeasure.
        remeasureRequesterState.value // State read for remeasurement
        // The reported size is exactly the measurer's result, and child placement is left to
        // BottomSheetConstraintMeasure.
        return layout(
            width = size.width,
            height = size.height,
            placementBlock = BottomSheetConstraintMeasure(measurer, measurables)
        )
    }
}
