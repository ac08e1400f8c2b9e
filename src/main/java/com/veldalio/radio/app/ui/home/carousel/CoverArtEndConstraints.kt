package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * ConstrainScope block for an element placed over the cover art.
 *
 * Spans the cover art horizontally with a 32dp end margin and is pinned to the top and end by its biases.
 *
 * @property coverArtRef Reference to the cover art element
 */
internal class CoverArtEndConstraints(private val coverArtRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(coverArtRef.start)
        scope.end.linkTo(coverArtRef.end, margin = 32.dp)
        // With both top and bottom linked, a bias of 0 pins the element to the parent's top.
        scope.verticalBias = 0f
        // Bias 1 pushes it against the end link, so its end sits 32dp inside the cover art's end.
        scope.horizontalBias = 1f
    }
}
