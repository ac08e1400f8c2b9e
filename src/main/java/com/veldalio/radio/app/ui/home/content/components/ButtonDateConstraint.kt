/*
 * Places one element beside a button in a ConstraintLayout. Its top lines up with the button's
 * top, its start sits 20dp after the button's end, its end meets the parent's end, and its bottom
 * meets the date element's top.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

import kotlin.Unit

internal class ButtonDateConstraint(
    private val buttonRef: ConstrainedLayoutReference,
    private val dateRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(
        constrainScopeA: ConstrainScope
    ) {
        constrainScopeA.top.linkTo(
            buttonRef.top
        )
        constrainScopeA.start.linkTo(
            buttonRef.end,
            margin = 20.dp
        )
        constrainScopeA.end.linkTo(
            constrainScopeA.parent.end
        )
        constrainScopeA.bottom.linkTo(
            dateRef.top
        )
        // Width stretches across the whole gap between the button and the parent's end. A bias of
        // 0.5 centres the element between the button's top and the date element's top.
        constrainScopeA.width = Dimension.fillToConstraints
        constrainScopeA.verticalBias = 0.5f
    }
}
