/*
 * Pins an element to the parent's top and centres it horizontally. It has no bottom link, so it
 * keeps its own height.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope

internal object TopStartEndToParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        with(c) {
            with(top) {
                linkTo(parent.top)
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
