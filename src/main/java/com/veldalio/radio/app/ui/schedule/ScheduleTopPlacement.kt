/*
 * Returns a placement block that runs the measurer's performLayout on the given measurables;
 * nothing is laid out until the block runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

internal fun Measurer.ScheduleTopPlacement(
    measurables: List<Measurable>
): Placeable.PlacementScope.() -> Unit = {
    performLayout(measurables)
}
