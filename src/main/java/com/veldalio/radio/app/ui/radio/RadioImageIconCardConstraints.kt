/*
 * Constraint block that RadioImageIconConstraintLayout passes to constrainAs for the icon card; it
 * keeps the image reference the card is placed against.
 */
package com.veldalio.radio.app.ui.radio

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

// Bottom-aligned and centred horizontally on the image's end edge.
internal class RadioImageIconCardConstraints(val image: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.bottom.linkTo(scope.parent.bottom)
        // Start and end both link to the same anchor, so the solver centres the card on that edge.
        scope.start.linkTo(image.end)
        scope.end.linkTo(image.end)
    }
}
