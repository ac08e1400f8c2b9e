/*
 * Constraint block for the next button: it is pinned to the parent's top, bottom and end, and its
 * start sits 32dp after the prev button's end.
 */
package com.veldalio.radio.app.ui.bars

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ButtonBar5NextConstraint(private val prevButtonRef: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(it: ConstrainScope) {
        it.top.linkTo(it.parent.top)
        it.bottom.linkTo(it.parent.bottom)
        it.end.linkTo(it.parent.end)
        // Paired with the prev button's end-to-start link, this ties the two buttons together.
        it.start.linkTo(prevButtonRef.end, 32.dp)
    }
}
