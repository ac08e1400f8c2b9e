/*
 * Constraint block that places an element directly under imageRef and spans it between the
 * parent's start and end edges. Because width is fillToConstraints, the element is exactly as wide
 * as that span.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class SectionPlayerBoxBelowImage(
    private val imageRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(imageRef.bottom)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.width = Dimension.fillToConstraints
    }
}
