/*
 * Pins the player image to the parent's start and stretches it from the parent's top to its
 * bottom.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ImageConstraints:(ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.start.linkTo(constrainScope.parent.start)
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        // The height follows the parent; the aspectRatio(1f) applied in MiniPlayerContent then
        // makes the width equal to it.
        constrainScope.height = Dimension.fillToConstraints
    }
}
