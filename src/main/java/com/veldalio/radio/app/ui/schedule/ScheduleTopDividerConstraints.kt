/*
 * Positions the divider only by linking its top to the parent's top.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.constraintlayout.compose.ConstrainScope

internal fun ScheduleTopDividerConstraints(): ConstrainScope.() -> Unit = {
    top.linkTo(parent.top)
}
