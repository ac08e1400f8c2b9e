/*
 * Constrains an element to sit directly below authorRef and to stretch across the parent
 * horizontally and down to the parent's bottom edge.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class AboutItemAuthorConstraints internal constructor(
    val authorRef: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(authorRef.bottom)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        // The width follows the start and end links, so it spans from the parent's start to the
        // parent's end rather than following the content.
        constrainScope.width = Dimension.fillToConstraints
    }
}
