/*
 * Places an element 5 dp below the parent's top and 10 dp after imageRef's end, with its width set
 * by its own content.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ScheduleRowTextConstraints(
    private val imageRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(text: ConstrainScope) {
        // Only the top is linked, so the element hangs from the top instead of centring
        // vertically.
        text.top.linkTo(anchor = text.parent.top, margin = 5.dp)
        text.start.linkTo(anchor = imageRef.end, margin = 10.dp)
        text.width = Dimension.wrapContent
    }
}
