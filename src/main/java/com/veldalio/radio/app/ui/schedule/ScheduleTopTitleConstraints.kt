/*
 * Starts the title 10dp after the dismiss button and stretches it to the parent's end with
 * fillToConstraints. For example, a 360dp parent with the button ending at 48dp gives a 302dp
 * title. Vertically, it sits between the parent's top and the divider's bottom.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal fun ScheduleTopTitleConstraints(
    dismissRef: ConstrainedLayoutReference,
    dividerRef: ConstrainedLayoutReference
): ConstrainScope.() -> Unit =
    {
        top.linkTo(parent.top)
        start.linkTo(dismissRef.end, 10.dp)
        end.linkTo(parent.end)
        bottom.linkTo(dividerRef.bottom)
        width = Dimension.fillToConstraints
    }
