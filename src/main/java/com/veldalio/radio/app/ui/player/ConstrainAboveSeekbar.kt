/*
 * Gives a constraint block that sets an element's bottom above the seekbar and centres it across
 * the parent width. The gap comes from topTextBoxSpacingFromImagePadding(heightInDp), so it
 * changes with the given height.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.veldalio.radio.app.ui.theme.topTextBoxSpacingFromImagePadding

internal class ConstrainAboveSeekbar(
    private val seekbarRef: ConstrainedLayoutReference,
    private val heightInDp: Int,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(
            seekbarRef.top,
            topTextBoxSpacingFromImagePadding(heightInDp),
        )
        // With both sides linked to the parent, the element is centred between them.
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
