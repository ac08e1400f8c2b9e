package com.veldalio.radio.app.ui.home.carousel

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * ConstrainScope block for an element spanning from the image line down to the bottom of the parent.
 *
 * Fills the parent's width and the space below the top of the image line.
 *
 * @property imageLineRef Reference to the image line element
 */
internal class ImageLineConstraints(private val imageLineRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        // Links to the line's top, not its bottom, so the element overlaps the image line instead
        // of starting below it.
        constrainAs.top.linkTo(imageLineRef.top)
        // With fillToConstraints the links set the size; otherwise the element keeps its own size.
        constrainAs.width = Dimension.fillToConstraints
        constrainAs.height = Dimension.fillToConstraints
    }
}
