/*
 * Constrains an element to the parent's full height, running from the parent's start to 10 dp
 * before the element given as statusRef.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

private class ProfileSelectionBoxStatusConstraints(private val statusRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(statusRef.start, margin = 10.dp)
        // The width becomes the gap between the two horizontal links, so a long element shrinks
        // rather than overlapping the status element.
        constrainAs.width = Dimension.fillToConstraints
    }
}
