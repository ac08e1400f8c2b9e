/*
 * Wraps a Measurer and its measurables as a placement function, so invoking it in a PlacementScope
 * runs performLayout on those measurables.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

class ConstraintLayoutPlacement(
    private val measurer: Measurer,
    private val measurables: List<Measurable>
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(receiver: Placeable.PlacementScope) {
        // performLayout is called within the measurer's scope, with the scope as receiver.
        with(measurer) {
            receiver.performLayout(measurables)
        }
    }
}
