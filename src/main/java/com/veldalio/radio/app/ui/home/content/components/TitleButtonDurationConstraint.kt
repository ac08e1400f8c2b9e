/*
 * Places an element in the space below a title. Its start sits 20dp after a button's end, its end
 * meets a duration element's start, and its bottom lines up with the button's bottom.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

import kotlin.Unit

internal class TitleButtonDurationConstraint(
    private val titleRef: ConstrainedLayoutReference,
    private val buttonRef: ConstrainedLayoutReference,
    private val durationRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(
        constrainScopeA: ConstrainScope
    ) {
        constrainScopeA.top.linkTo(
            titleRef.bottom
        )
        constrainScopeA.start.linkTo(
            buttonRef.end,
            margin = 20.dp
        )
        constrainScopeA.end.linkTo(
            durationRef.start
        )
        constrainScopeA.bottom.linkTo(
            buttonRef.bottom
        )
        // Width fills the full span between the button and the duration element. The 0.5 bias
        // centres the element between the title's bottom and the button's bottom.
        constrainScopeA.width = Dimension.fillToConstraints
        constrainScopeA.verticalBias = 0.5f
    }
}
