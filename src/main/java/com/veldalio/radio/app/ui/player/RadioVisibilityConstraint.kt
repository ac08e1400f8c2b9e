/*
 * Centres an element vertically in the parent and shows it only when the content is not radio.
 */
package com.veldalio.radio.app.ui.player

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Visibility

internal class RadioVisibilityConstraint(private val isRadio: Boolean) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // Invisible rather than Gone keeps its laid-out space when isRadio is true.
            visibility = if (!isRadio) Visibility.Visible else Visibility.Invisible
        }
    }
}
