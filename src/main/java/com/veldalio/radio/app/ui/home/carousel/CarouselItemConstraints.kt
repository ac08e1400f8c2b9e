/*
 * Pins an element to its parent's start, end and bottom edges, and leaves its top unconstrained.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.constraintlayout.compose.ConstrainScope

internal object CarouselItemConstraints : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}
