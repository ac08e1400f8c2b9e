/*
 * Constrains its target to the parent's top, bottom and end with zero margins, so the element sits
 * centred vertically at the trailing edge.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object PlayerUiKtBigPlayerTopComponent14 : Function1<ConstrainScope, Unit> {
  override operator fun invoke(`$this$constrainAs`: ConstrainScope) {
    `$this$constrainAs`.top.linkTo(`$this$constrainAs`.parent.top, 0.dp, 0.dp)
    `$this$constrainAs`.bottom.linkTo(`$this$constrainAs`.parent.bottom, 0.dp, 0.dp)
    `$this$constrainAs`.end.linkTo(`$this$constrainAs`.parent.end, 0.dp, 0.dp)
  }
}
