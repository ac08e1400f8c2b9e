/*
 * Placement lambda that passes measureables to the Measurer's performLayout inside the placement
 * scope; the Suppress annotations allow calling that internal ConstraintLayout member.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

class SoundQualityRowPlacement (
    private val measurer: Measurer,
    val measureables: List<Measurable>) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(lambdaScope: Placeable.PlacementScope) {

        with(measurer) {
            lambdaScope.performLayout(measureables)
        }

    }
}
