/*
 * Pins an element to the parent's top edge and spans it across the parent's full width. With no
 * bottom link, it hangs from the top only.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object AboutItemFillConstraints : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.width = Dimension.fillToConstraints
    }
}
