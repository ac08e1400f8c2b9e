/*
 * Constrains a carousel item inside its parent with a 20dp inset on start, end and top. Its bottom
 * sits 10dp above the top of the program reference.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class HomeCarouselItemConstraints(private val programRef: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start, margin = 20.dp)
        constrainScope.end.linkTo(constrainScope.parent.end, margin = 20.dp)
        constrainScope.top.linkTo(constrainScope.parent.top, margin = 20.dp)
        constrainScope.bottom.linkTo(programRef.top, margin = 10.dp)

        // Preferred 300dp sizes let the item shrink when the linked edges leave less room. For
        // example, a parent 280dp wide leaves 240dp between the 20dp margins.
        constrainScope.height = Dimension.preferredValue(300.dp)
        constrainScope.width = Dimension.preferredValue(300.dp)
    }
}
