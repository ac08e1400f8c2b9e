/*
 * Constraint block that centers an item vertically in its parent and ends it at the start of the
 * given reference, with wrap-content height.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PlayButtonConstraint(val playBtnRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
	override fun invoke(itemConstraint: ConstrainScope) {
		itemConstraint.top.linkTo(itemConstraint.parent.top)
		itemConstraint.bottom.linkTo(itemConstraint.parent.bottom)
		itemConstraint.end.linkTo(playBtnRef.start)
		itemConstraint.height = Dimension.wrapContent
	}
	
}
