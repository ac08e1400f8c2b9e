/*
 * Places an element to the right of imageRef, aligned to its top and bottom, and extends it to the
 * parent's end edge.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class AboutItemImageConstraints internal constructor(
    val imageRef: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(imageRef.top)
        constrainScope.start.linkTo(imageRef.end)
        constrainScope.bottom.linkTo(imageRef.bottom)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.width = Dimension.fillToConstraints
        // Both dimensions fill their links, so the height matches imageRef's and the width takes
        // the space between imageRef and the parent's end.
        constrainScope.height = Dimension.fillToConstraints
    }
}
