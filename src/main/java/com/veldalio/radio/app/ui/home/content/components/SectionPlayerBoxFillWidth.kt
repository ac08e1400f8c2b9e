/*
 * Constraint block that pins an element to the parent's top and spans it between the parent's
 * start and end. Because width is fillToConstraints, the element matches that span.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object SectionPlayerBoxFillWidth : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.width = Dimension.fillToConstraints
    }
}
