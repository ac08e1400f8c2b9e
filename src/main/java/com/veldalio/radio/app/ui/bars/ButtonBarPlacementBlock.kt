/*
 * Acts as the button bar's placement step. Inside the PlacementScope, measurer.performLayout
 * places each measurable where the preceding performMeasure solved it, so it must run after that
 * measure call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

internal class ButtonBarPlacementBlock(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            with(measurer) {
                performLayout(
                    measurables = measurables,
                )
            }
        }
    }
}
