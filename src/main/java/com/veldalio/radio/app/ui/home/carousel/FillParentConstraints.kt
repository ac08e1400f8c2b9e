package com.veldalio.radio.app.ui.home.carousel

import androidx.constraintlayout.compose.ConstrainScope

/**
 * ConstrainScope block for an element covering its parent.
 *
 * Links all four edges to the parent.
 */
internal object FillParentConstraints : (ConstrainScope) -> Unit {
    /**
     * Size keeps its default, so this centres the element in the parent rather than stretching it.
     */
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
