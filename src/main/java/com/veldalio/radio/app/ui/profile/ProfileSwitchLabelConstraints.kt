/*
 * Places a label across the parent's full height, stretching from the parent's start edge to 10 dp
 * short of the switch element given as switchRef.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class ProfileSwitchLabelConstraints(private val switchRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(switchRef.start, margin = 10.dp)
        // The label's width is whatever room the start and end links leave, so long text wraps or
        // clips instead of running under the switch.
        constrainAs.width = Dimension.fillToConstraints
    }
}
