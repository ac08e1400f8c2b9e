/*
 * Gives a constraint block that stretches an element over the vertical space between topRef's
 * bottom and the text box's top, centred across the parent width. The gap above the text box comes
 * from the same height-based spacing used to place the text boxes.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import com.veldalio.radio.app.ui.theme.topTextBoxSpacingFromImagePadding

internal class ConstrainBetweenImageAndTextBox(
    private val topRef: ConstrainedLayoutReference,
    private val textBoxRef: ConstrainedLayoutReference,
    private val heightInDp: Int,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(topRef.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.bottom.linkTo(
            textBoxRef.top,
            topTextBoxSpacingFromImagePadding(heightInDp),
        )
        // fillToConstraints sets the height from the top and bottom anchors and the margin, not
        // from the content.
        constrainAs.height = Dimension.fillToConstraints
    }
}
