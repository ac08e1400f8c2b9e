/*
 * Stretches an element vertically between two references and centres it horizontally in the
 * parent. Its top sits under topRef. Its bottom stops above textBoxRef, with a screen-height-based
 * margin.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import com.veldalio.radio.app.ui.theme.topTextBoxSpacingFromImagePadding

internal class TextBoxConstraints constructor(
    private val topRef: ConstrainedLayoutReference,
    private val textBoxRef: ConstrainedLayoutReference,
    private val heightInDp: Int
) : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        with(c) {
            with(top) {
                linkTo(topRef.bottom)
            }
            with(start) {
                linkTo(parent.start)
            }
            with(end) {
                linkTo(parent.end)
            }
            with(bottom) {
                linkTo(
                    textBoxRef.top,
                    margin = topTextBoxSpacingFromImagePadding(screenHeightDp = heightInDp)
                )
            }
            // fillToConstraints makes the height equal to the space between the top and bottom
            // anchors, minus the margin.
            height = Dimension.fillToConstraints
        }
    }
}
