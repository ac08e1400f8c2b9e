/*
 * Layout constraints for a ConstraintLayout child that anchor it to the parent's bottom and span
 * it from start to end.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object ScheduleTopConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constraintScope: ConstrainScope) {
        with(constraintScope) {
            start.linkTo(parent.start)
            bottom.linkTo(parent.bottom)
            end.linkTo(parent.end)
            // Makes the child fill the span between start and end.
            width = Dimension.fillToConstraints
        }
    }

}
