/*
 * Constraint block for the station image; it uses no references, so one shared object serves every
 * composition.
 */
package com.veldalio.radio.app.ui.radio

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object RadioImageIconImageConstraints : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.start.linkTo(scope.parent.start)
        scope.bottom.linkTo(scope.parent.bottom)
        // With top and bottom linked to the parent, the height spans the parent, and the image's
        // aspectRatio(1f) then sets the width to match.
        scope.height = Dimension.fillToConstraints
    }
}
