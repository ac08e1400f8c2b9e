/*
 * Places an element directly above the element behind playControlsRef and centres it horizontally
 * in the parent. The gap between the two comes from topTextBoxSpacingFromImagePadding, which is
 * given the screen height in dp.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.veldalio.radio.app.ui.theme.topTextBoxSpacingFromImagePadding

internal class PlayControlsConstraints constructor(
    private val playControlsRef: ConstrainedLayoutReference,
    private val heightInDp: Int
) : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        with(c) {
            with(bottom) {
                // The element's bottom links to the top of playControlsRef, so the element sits
                // above it. The margin changes with heightInDp.
                linkTo(
                    playControlsRef.top,
                    margin = topTextBoxSpacingFromImagePadding(screenHeightDp = heightInDp)
                )
            }
            with(start) {
                linkTo(parent.start)
            }
            with(end) {
                linkTo(parent.end)
            }
        }
    }
}
