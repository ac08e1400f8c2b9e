/*
 * Constraint block for a row element anchored at the parent's top start and stretched up to the
 * start of an icon reference.
 */
package com.veldalio.radio.app.ui.radio

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class RadioRowIconConstraints(val iconRef: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(iconRef.start)
        // Width spans from the parent's start to iconRef's start; only the top is linked, so the
        // height is left to the content.
        scope.width = Dimension.fillToConstraints
    }
}
