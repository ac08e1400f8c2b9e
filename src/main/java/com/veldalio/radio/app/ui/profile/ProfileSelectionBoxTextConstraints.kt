/*
 * Pins an element to the parent's top and end and lines its bottom up with the bottom of the
 * element given as textRef.
 */
package com.veldalio.radio.app.ui.profile

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ProfileSelectionBoxTextConstraints(private val textRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // There is no start link, so only the end link sets the horizontal position.
        constrainAs.bottom.linkTo(textRef.bottom)
    }
}
