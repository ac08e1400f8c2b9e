/*
 * Like RadioRowIconConstraints, but the bottom is also linked to the parent, so the element is
 * centred vertically between the parent's top and bottom.
 */
package com.veldalio.radio.app.ui.radio

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class RadioRowIconEndConstraints(val iconRef: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.start.linkTo(scope.parent.start)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.end.linkTo(iconRef.start)
        // Width fills the gap between the parent's start and iconRef's start.
        scope.width = Dimension.fillToConstraints
    }
}
