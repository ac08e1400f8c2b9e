/*
 * Pins the dismiss button to the parent's top and start, and links its bottom to the divider's
 * top.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal fun ScheduleTopDismissConstraints(
    dividerRef: ConstrainedLayoutReference
): ConstrainScope.() -> Unit =
    {
        top.linkTo(parent.top)
        bottom.linkTo(dividerRef.top)
        start.linkTo(parent.start)
    }
