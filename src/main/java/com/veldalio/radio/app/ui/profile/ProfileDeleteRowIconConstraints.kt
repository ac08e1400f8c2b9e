/*
 * Pins the delete-row icon to the parent's top, bottom and end, which centres it vertically at the
 * row's trailing edge.
 */
package com.veldalio.radio.app.ui.profile

import androidx.constraintlayout.compose.ConstrainScope

internal object ProfileDeleteRowIconConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
