/*
 * Placement step for a constraint layout. When run in a placement scope, it has the measurer place
 * the measurables it was built with, using that measurer's computed layout.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

internal class ConstraintLayoutPlacement(
    private val _measurer: Measurer,
    private val _measurables: List<Measurable>,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        with(_measurer) { placementScope.performLayout(_measurables) }
    }
}
