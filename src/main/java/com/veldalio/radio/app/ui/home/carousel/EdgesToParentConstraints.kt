package com.veldalio.radio.app.ui.home.carousel

import androidx.constraintlayout.compose.ConstrainScope

/**
 * ConstrainScope block linking an element to the start, end and bottom of its parent.
 *
 * Keeps the content horizontally centered and anchored to the bottom.
 */
internal object EdgesToParentConstraints : (ConstrainScope) -> Unit {
    /**
     * There is no top link, so the element rests on the parent's bottom, and start plus end centre
     * it horizontally.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
