/*
 * Measure policy for the button bar's constraint layout. The Measurer solves the constraint set
 * against the incoming constraints, the layout takes the resulting size, and the placement block
 * positions the children from that solved result. It reads two shared states so that writes to
 * them, from the content or from the remeasure action, trigger a new measurement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

private class ButtonBarMeasurePolicy(
    private val contentTracker : MutableState<Unit>,
    private val measurer : Measurer,
    private val constraintSet : ConstraintSetForInlineDsl,
    private val optimizationLevel : Int,
    private val remeasureRequesterState : MutableState<Boolean>
): MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // This is read only to subscribe to the state, and the value is ignored.
        this@ButtonBarMeasurePolicy.contentTracker.value
        val size = this@ButtonBarMeasurePolicy.measurer.performMeasure(constraints, this.layoutDirection, this@ButtonBarMeasurePolicy.constraintSet, measurables, this@ButtonBarMeasurePolicy.optimizationLevel)
        this@ButtonBarMeasurePolicy.remeasureRequesterState.value
        return layout(size.width, size.height) {
            this@ButtonBarMeasurePolicy.measurer.performLayout(this, measurables)
        }
    }
}
