/*
 * Fits the title and subtitle column into the space between the image's end and the cast button's
 * start, across the parent's full height.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ColumnConstraints(private val imageRef:ConstrainedLayoutReference, private val castButtonRef:ConstrainedLayoutReference):(ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(imageRef.end)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        constrainScope.end.linkTo(castButtonRef.start)
        // Both dimensions fill their constraints, so the column's size comes from the linked
        // edges, not from the length of its text.
        constrainScope.width = Dimension.fillToConstraints
        constrainScope.height = Dimension.fillToConstraints
    }
}
