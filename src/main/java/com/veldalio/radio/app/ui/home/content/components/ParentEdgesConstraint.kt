/*
 * A single shared constraint block. It pins an element's top, start and bottom to the parent. No
 * end link is set, so the start edge alone fixes the horizontal position.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.constraintlayout.compose.ConstrainScope

import kotlin.Unit

internal object ParentEdgesConstraint : Function1<ConstrainScope, Unit> {
    override fun invoke(
        constrainScope: ConstrainScope
    ) {
        constrainScope.top.linkTo(
            constrainScope.parent.top
        )
        constrainScope.start.linkTo(
            constrainScope.parent.start
        )
        constrainScope.bottom.linkTo(
            constrainScope.parent.bottom
        )
    }
}
