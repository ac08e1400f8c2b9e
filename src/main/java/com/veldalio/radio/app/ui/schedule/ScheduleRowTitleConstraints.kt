/*
 * Places an element 5 dp below titleRef, spanning from 10 dp after imageRef's end to the parent's
 * end, with its width stretched to fill that span.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ScheduleRowTitleConstraints(
    private val titleRef: ConstrainedLayoutReference,
    private val imageRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(title: ConstrainScope) {
        // The top follows titleRef's bottom, so this element moves down whenever that reference
        // grows taller.
        title.top.linkTo(anchor = titleRef.bottom, margin = 5.dp)
        title.start.linkTo(anchor = imageRef.end, margin = 10.dp)
        title.end.linkTo(anchor = title.parent.end)
        title.width = Dimension.fillToConstraints
    }
}
