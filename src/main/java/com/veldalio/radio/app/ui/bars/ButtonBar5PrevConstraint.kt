/*
 * Constraint block for the prev button: it is pinned to the parent's top, bottom and start, and
 * its end sits 32dp before the next button's start.
 */
package com.veldalio.radio.app.ui.bars

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ButtonBar5PrevConstraint(private val nextButtonRef: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(it: ConstrainScope) {
        it.top.linkTo(it.parent.top)
        it.bottom.linkTo(it.parent.bottom)
        it.start.linkTo(it.parent.start)
        it.end.linkTo(nextButtonRef.start, 32.dp)
    }
}
