/*
 * Pins the constrained element to the parent's top, bottom and end, centring it vertically at the
 * trailing edge.
 */
package com.veldalio.radio.app.ui.notification

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainIconAnchors : (ConstrainScope) -> Unit {
    override fun invoke(constrain: ConstrainScope) {
        constrain.apply {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            end.linkTo(parent.end)
        }
    }
}
