/*
 * Supplies the constrainAs block that places an element at the parent's top and centres it
 * horizontally on coverArtRef's end edge.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class CoverArtConstraints(
    private val coverArtRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // Start and end link to the same anchor, so the element straddles that edge.
            start.linkTo(coverArtRef.end)
            end.linkTo(coverArtRef.end)
            verticalBias = 0f
        }
    }
}
