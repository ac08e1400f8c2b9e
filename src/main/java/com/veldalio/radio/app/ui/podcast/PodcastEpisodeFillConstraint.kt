/*
 * Pins an element to the parent's top, bottom and start, and stretches its height to fill between
 * top and bottom, leaving its end unconstrained.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object PodcastEpisodeFillConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(scope.parent.start)
        scope.height = Dimension.fillToConstraints
    }
}
