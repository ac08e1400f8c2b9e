/*
 * Constraint block that pins a composable to its parent's top edge and stretches it across the
 * parent's width.
 */
package com.veldalio.radio.app.ui.main

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object TopConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // Only the width fills the constraints. The bottom is not linked, so the height keeps its
        // default size.
        constrainAs.width = Dimension.fillToConstraints
    }
}
