/*
 * Makes an element fill the parent's height and stretch horizontally from 10 dp after imageRef's
 * end to the parent's end.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ScheduleRowEndConstraints(
    private val imageRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(box: ConstrainScope) {
        box.top.linkTo(anchor = box.parent.top)
        box.start.linkTo(anchor = imageRef.end, margin = 10.dp)
        box.end.linkTo(anchor = box.parent.end)
        box.bottom.linkTo(anchor = box.parent.bottom)
        // The width comes from the gap between the start and end anchors, not from the content.
        box.width = Dimension.fillToConstraints
    }
}
