/*
 * Final placement step of a ConstraintLayout measure pass: when invoked with a placement scope, it
 * has the Measurer place the captured measurables in that scope.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

class SectionPlayerBoxPlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        // with(measurer) is required because performLayout is an extension on PlacementScope
        // declared inside Measurer.
        with(measurer) {
            scope.performLayout(
                measurables = measurables
            )
        }
    }
}
