/*
 * Placement block that asks the Measurer to place the given measurables inside the supplied
 * placement scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.radio

import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

import androidx.compose.ui.layout.Measurable

class RadioImageIconMeasureLambda(
    val measurer: Measurer,
    val measurables: List<Measurable>,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        // with(measurer) is needed because performLayout is an extension on PlacementScope that is
        // declared as a member of Measurer.
        with(measurer) { scope.performLayout(measurables) }
    }
}
