/*
 * Constraint block that ties an element's top and bottom to the parent's, which centres it
 * vertically within the parent.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope

internal object ParentTopBottomConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
