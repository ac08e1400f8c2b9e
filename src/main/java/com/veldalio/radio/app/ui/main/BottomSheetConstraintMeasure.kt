/*
 * Runs the placement step of the bottom sheet layout by letting the Measurer place the given
 * measurables.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.main

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * Places the bottom sheet's ConstraintLayout children through the [Measurer].
 */
class BottomSheetConstraintMeasure constructor(
    private val measurer: Measurer,
    private val measurables: List<Measurable>
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        // performLayout is an extension on PlacementScope declared inside Measurer, hence
        // with(measurer).
        with(measurer) { placementScope.performLayout(measurables) }
    }
}
