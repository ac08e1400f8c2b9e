/*
 * A third copy of the parent top-and-bottom links; with both edges tied, the default bias centres
 * the element vertically.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope

internal object ParentTopBottomConstraint3 : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
