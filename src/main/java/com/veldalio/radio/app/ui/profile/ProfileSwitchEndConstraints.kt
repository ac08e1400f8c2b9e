/*
 * Anchors an element to the parent's end and centers it vertically between the parent's top and
 * bottom.
 */
package com.veldalio.radio.app.ui.profile

import androidx.constraintlayout.compose.ConstrainScope

private object ProfileSwitchEndConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
