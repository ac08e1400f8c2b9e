/*
 * Makes an element share datoRef's vertical span and start 10 dp after datoRef's end, with its
 * width stretched to fill its constraints.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ScheduleRowDateConstraints(
    private val datoRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(dato: ConstrainScope) {
        // Linking both top and bottom to the same reference centres the element vertically on
        // datoRef.
        dato.top.linkTo(datoRef.top)
        dato.bottom.linkTo(datoRef.bottom)

        dato.start.linkTo(datoRef.end, margin = 10.dp)
        dato.width = Dimension.fillToConstraints
    }
}
