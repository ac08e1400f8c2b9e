/*
 * Placement step for the custom row layout: it hands the measured children to the ConstraintLayout
 * measurer, which places each one where its solved constraints put it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.radio

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

class RadioRowPlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        // The measurer must already have measured these same measurables.
        with(measurer) { scope.performLayout(measurables) }
    }
}
