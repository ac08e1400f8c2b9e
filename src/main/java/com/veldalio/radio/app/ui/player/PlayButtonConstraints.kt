/*
 * Anchors the play/pause button at the parent's end, centred vertically.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object PlayButtonConstraints: (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(constrainScope.parent.top)
        // The 15 dp margin keeps the button off the parent's end edge, and the cast button is
        // placed to its left through its start.
        constrainScope.end.linkTo(constrainScope.parent.end, 15.dp)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
    }
}
