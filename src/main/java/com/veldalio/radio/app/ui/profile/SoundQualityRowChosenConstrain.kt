/*
 * Constraint block for the row's title text that centres it vertically from the parent start,
 * ending at the icon's start when chosen, else at the parent end.
 */
package com.veldalio.radio.app.ui.profile

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class SoundQualityRowChosenConstrain(private val chosen:Boolean,
                                     private val iconRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(constrainScope: ConstrainScope) {

        constrainScope.apply {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            if (chosen) end.linkTo(iconRef.start)
            else end.linkTo(parent.end)
            // fillToConstraints sizes the text to the gap between its anchors, so it cannot
            // overlap the icon.
            width = Dimension.fillToConstraints
        }


    }
}
