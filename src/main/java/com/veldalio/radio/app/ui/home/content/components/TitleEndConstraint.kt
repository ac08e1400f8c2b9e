/*
 * Pins an element's end to the parent's end and holds it vertically between a title's bottom and a
 * button's bottom. No start link is set, so its horizontal position comes from the end edge alone.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

import kotlin.Unit

internal class TitleEndConstraint(
    private val titleRef: ConstrainedLayoutReference,
    private val buttonRef: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(
        constrainScopeA: ConstrainScope
    ) {
        constrainScopeA.top.linkTo(
            titleRef.bottom
        )
        constrainScopeA.end.linkTo(
            constrainScopeA.parent.end
        )
        constrainScopeA.bottom.linkTo(
            buttonRef.bottom
        )
    }
}
