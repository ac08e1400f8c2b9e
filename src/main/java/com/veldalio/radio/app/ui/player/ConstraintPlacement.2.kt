/*
 * Places the held measurables by running the measurer's performLayout inside the given placement
 * scope.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.ui.layout.Placeable

internal operator fun ConstraintPlacement.invoke(it: Placeable.PlacementScope) {
        with(this.measurer) {
            it.performLayout(this@ConstraintPlacement.measurables)
        }
    }
