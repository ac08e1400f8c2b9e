package com.veldalio.radio.app.ui.home.carousel

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * ConstrainScope block for an element filling the space above the text.
 *
 * Spans the parent's width from the top of the parent down to the top of the text.
 *
 * @property textRef Reference to the text element
 */
internal class TextConstraints(private val textRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        // Ends at the text's top so the element never overlaps the text, and the area shrinks as
        // the text grows.
        scope.bottom.linkTo(textRef.top)
        // Both sizes fill the links; otherwise the element keeps its own size.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
