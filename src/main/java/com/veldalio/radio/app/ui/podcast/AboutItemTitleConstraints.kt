/*
 * Places an element directly beneath titleRef and stretches it from the parent's start edge to its
 * end edge.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class AboutItemTitleConstraints internal constructor(
    val titleRef: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainScope: ConstrainScope) {
        // Only the top is linked vertically, so the element's vertical position depends on
        // titleRef's bottom.
        constrainScope.top.linkTo(titleRef.bottom)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.width = Dimension.fillToConstraints
    }
}
