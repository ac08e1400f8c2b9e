/*
 * Gives a constraint block that sets an element's bottom above the play controls and centres it
 * across the parent width. The gap comes from topTextBoxSpacingFromImagePadding(heightInDp), so a
 * different height gives a different gap.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.veldalio.radio.app.ui.theme.topTextBoxSpacingFromImagePadding

internal class ConstrainAbovePlayControls(
    private val playControlsRef: ConstrainedLayoutReference,
    private val heightInDp: Int,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.bottom.linkTo(
            playControlsRef.top,
            topTextBoxSpacingFromImagePadding(heightInDp),
        )
        // Linking both start and end to the parent centres the element horizontally.
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
