/*
 * Positions the cast button in the ConstraintLayout: centred vertically in the parent, with its
 * end against the play button's start.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class CastButtonConstraints(private val playButtonRef:ConstrainedLayoutReference):(ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        constrainScope.end.linkTo(playButtonRef.start)
        // A horizontal bias of 1 favours the end side, the one linked to the play button.
        constrainScope.horizontalBias = 1f
    }
}
