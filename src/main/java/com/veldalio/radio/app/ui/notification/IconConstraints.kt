/*
 * Pins an element to its parent's top, bottom and start edges, so it sits vertically centred at
 * the start side.
 */
package com.veldalio.radio.app.ui.notification

import androidx.constraintlayout.compose.ConstrainScope

internal object IconConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = constrainScope.run {
        top.linkTo(parent.top)
        start.linkTo(parent.start)
        bottom.linkTo(parent.bottom)
    }
}
