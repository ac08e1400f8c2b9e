/*
 * Placement step of the layout: inside the placement scope it asks the measurer to position the
 * given measurables, using the sizes it computed while measuring.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.player

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

internal class PlayerUiKtBigPlayerTopComponentInlinedConstraintLayout21(
    private val measurer: Measurer,
    private val measurables: List<Measurable>,
) : Function1<Placeable.PlacementScope, Unit> {
  override operator fun invoke(it: Placeable.PlacementScope) {
    with(measurer) { it.performLayout(measurables) }
  }
}
