/*
 * Supplies the constrainAs block that gives an element the parent's full width and centres it
 * vertically on imageRef's span, with a height that wraps its content.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class CoverImageConstraints(
    private val imageRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(imageRef.top)
            bottom.linkTo(imageRef.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            height = Dimension.wrapContent
            // fillToConstraints sets the width to the distance between the parent's start and end.
            width = Dimension.fillToConstraints
        }
    }
}
