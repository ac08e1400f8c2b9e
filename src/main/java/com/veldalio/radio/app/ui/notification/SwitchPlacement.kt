/*
 * Acts as a ConstraintLayout placement step: invoking it inside a placement scope has the Measurer
 * lay out the stored measurables, through library-internal members reachable because of the
 * suppressions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.notification

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

class SwitchPlacement(
    private val measurer: Measurer,
    private val measurables:List<Measurable>
): (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        with(measurer) { placementScope.performLayout(measurables) }
    }
}
