/*
 * Placement step of a ConstraintLayout measure policy: when Compose calls it in a placement scope,
 * the Measurer places the captured measurables there through performLayout.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.ui.layout.Measurable
import androidx.constraintlayout.compose.Measurer

class ProfileUiPlacement(
  private val `$measurer`: Measurer,
  private val `$measurables`: List<Measurable>,
) : Function1<androidx.compose.ui.layout.Placeable.PlacementScope, Unit> {
  override fun invoke(`$this$layout`: androidx.compose.ui.layout.Placeable.PlacementScope) {
    with(`$measurer`) { `$this$layout`.performLayout(`$measurables`) }
  }
}
