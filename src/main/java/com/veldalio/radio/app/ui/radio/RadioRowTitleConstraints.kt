/*
 * Constraint block for a row element placed below titleRef and before iconRef, stretched
 * horizontally between the parent's start and iconRef's start.
 */
package com.veldalio.radio.app.ui.radio

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class RadioRowTitleConstraints(
    val titleRef: ConstrainedLayoutReference,
    val iconRef: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(titleRef.bottom)
        scope.start.linkTo(scope.parent.start)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.end.linkTo(iconRef.start)
        // This call re-links top and bottom and overrides the two links above, adding a 4 dp top
        // margin; a bias of 0 pins the element to the top of the space below the title instead of
        // centring it.
        scope.linkTo(
            top = titleRef.bottom,
            bottom = scope.parent.bottom,
            topMargin = 4.dp,
            bias = 0f
        )
        // Width is the distance from the parent's start to iconRef's start.
        scope.width = Dimension.fillToConstraints
    }
}
