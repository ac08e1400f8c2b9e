package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * ConstrainScope block for an element next to the reaction button.
 *
 * Its bottom sits 2dp above the reaction button's bottom, and it is centred on the cover art's end edge.
 *
 * @property reactionButtonRef Reference to the reaction button
 * @property coverArtRef Reference for horizontal alignment
 */
internal class ReactionButtonConstraints(
    private val reactionButtonRef: ConstrainedLayoutReference,
    private val coverArtRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(reactionButtonRef.bottom, margin = 2.dp)
        // Linking both start and end to the cover art's end centres the element on that edge.
        constrainAs.start.linkTo(coverArtRef.end)
        constrainAs.end.linkTo(coverArtRef.end)
        // Bias 0 holds the element at the parent's top; the bottom link, 2dp above the button's
        // bottom, only bounds that range.
        constrainAs.verticalBias = 0f
    }
}
