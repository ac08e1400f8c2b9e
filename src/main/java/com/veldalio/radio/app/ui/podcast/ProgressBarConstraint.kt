/*
 * Constraint block that centers an item vertically in its parent and ends it at the start of the
 * given reference, separated by the given margin; width and height are not set here.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ProgressBarConstraint(
	val progressBarRef: ConstrainedLayoutReference, val spaceBetweenComponents: Dp
) : (ConstrainScope) -> Unit {
	override fun invoke(itemConstraint: ConstrainScope) {
		itemConstraint.top.linkTo(
			itemConstraint.parent.top
		)
		itemConstraint.bottom.linkTo(
			itemConstraint.parent.bottom
		)
		itemConstraint.end.linkTo(
			progressBarRef.start, margin = spaceBetweenComponents
		)
	}
	
}
