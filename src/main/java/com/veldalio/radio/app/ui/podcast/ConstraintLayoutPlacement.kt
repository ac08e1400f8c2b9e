/*
 * Runs the measurer's layout for the given measurables inside a placement scope, so it can be
 * passed where a placement block is expected.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

class ConstraintLayoutPlacement(
	private val measurer: Measurer, private val measurables: List<@JvmSuppressWildcards Measurable>
) : (Placeable.PlacementScope) -> Unit {
	override fun invoke(scope: Placeable.PlacementScope) {
		// The with block makes the measurer the receiver for performLayout.
		with(measurer) { scope.performLayout(measurables) }
	}
}
