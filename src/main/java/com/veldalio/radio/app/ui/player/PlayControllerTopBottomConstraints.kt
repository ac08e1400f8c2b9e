/*
 * Links an element's top and bottom to its parent, which centres it vertically.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope

internal object PlayControllerTopBottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(c: ConstrainScope) {
        with(c) {
            with(top) { linkTo(parent.top) }
            with(bottom) { linkTo(parent.bottom) }
        }
    }
}
