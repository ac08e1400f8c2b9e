/*
 * Anchors an element to the parent's bottom, raised by paddingBottom, and centres it horizontally.
 * The element prefers a width of 480 dp.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class WidthAndBottomPaddingConstraints(
    private val paddingBottom: Dp
) : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        with(c) {
            with(bottom) {
                linkTo(
                    parent.bottom,
                    margin = paddingBottom
                )
            }
            with(start) {
                linkTo(parent.start)
            }
            with(end) {
                linkTo(parent.end)
            }
            // preferredValue asks for 480 dp, but the layout may shrink it when the parent is
            // narrower.
            width = Dimension.preferredValue(480.dp)
        }
    }
}
