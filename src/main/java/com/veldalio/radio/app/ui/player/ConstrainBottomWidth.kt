/*
 * Gives a constraint block that anchors an element to the parent's bottom, offset by
 * paddingBottom, and centres it horizontally.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class ConstrainBottomWidth(
    private val paddingBottom: Dp,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, paddingBottom)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // preferredValue asks for 480dp but yields to the constraints, so a 360dp-wide parent
        // gives a 360dp width.
        constrainAs.width = Dimension.preferredValue(480.dp)
    }
}
