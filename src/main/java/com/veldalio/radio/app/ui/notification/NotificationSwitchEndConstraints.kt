/*
 * Pins an element to the parent's end edge and centres it vertically between the parent's top and
 * bottom.
 */
package com.veldalio.radio.app.ui.notification

import androidx.constraintlayout.compose.ConstrainScope

internal object NotificationSwitchEndConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) = constrainScope.run {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        end.linkTo(parent.end)
    }
}
