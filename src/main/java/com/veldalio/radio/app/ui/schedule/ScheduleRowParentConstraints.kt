/*
 * Pins an element to its parent's top, start and bottom, which centres it vertically and leaves
 * its horizontal end unconstrained.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.constraintlayout.compose.ConstrainScope

internal object ScheduleRowParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(parent: ConstrainScope) {
        parent.top.linkTo(parent.parent.top)
        parent.start.linkTo(parent.parent.start)
        parent.bottom.linkTo(parent.parent.bottom)
    }
}
