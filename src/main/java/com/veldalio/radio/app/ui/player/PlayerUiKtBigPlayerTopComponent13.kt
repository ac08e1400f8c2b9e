/*
 * Places the title between the icon button's end and the cast button's start, centred vertically
 * in the parent. Its width is stretched to fill exactly that gap.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class PlayerUiKtBigPlayerTopComponent13(
    private val iconButtonRef: ConstrainedLayoutReference,
    private val castButtonRef: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
  override operator fun invoke(`$this$constrainAs`: ConstrainScope) {
    `$this$constrainAs`.start.linkTo(iconButtonRef.end, 0.dp, 0.dp)
    `$this$constrainAs`.end.linkTo(castButtonRef.start, 0.dp, 0.dp)
    `$this$constrainAs`.top.linkTo(`$this$constrainAs`.parent.top, 0.dp, 0.dp)
    `$this$constrainAs`.bottom.linkTo(`$this$constrainAs`.parent.bottom, 0.dp, 0.dp)
    // Without fillToConstraints the text would take its natural width and could run under the cast
    // button. This bounds a long title so that the caller's single-line ellipsis applies.
    `$this$constrainAs`.width = Dimension.fillToConstraints
  }
}
