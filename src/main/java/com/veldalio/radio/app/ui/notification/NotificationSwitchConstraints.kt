/*
 * Constrains an element to span from the parent's start to the given switch reference, vertically
 * centred in the parent.
 */
package com.veldalio.radio.app.ui.notification

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class NotificationSwitchConstraints(
    private val switch: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(config: ConstrainScope) = config.run {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        start.linkTo(parent.start)
        end.linkTo(switch.start, 10.dp)
        // fillToConstraints stretches the width across the start-to-switch gap minus the 10 dp
        // margin, instead of wrapping its content.
        width = Dimension.fillToConstraints
    }
}
