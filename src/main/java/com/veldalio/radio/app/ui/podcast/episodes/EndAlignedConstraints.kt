/*
 * Centers a view vertically in its parent and pins its end to the parent's end, inset by the given
 * spacing.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope

private class EndAlignedConstraints(
    private val spaceBetweenComponents: Dp
) : (ConstrainScope) -> Unit {

    override fun invoke(ref: ConstrainScope) = ref.run {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        end.linkTo(parent.end, margin = spaceBetweenComponents)
    }

}
