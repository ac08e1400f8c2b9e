/*
 * Links all four edges of a constrained child to its parent's, centring it on both axes.
 */
package com.veldalio.radio.app.ui.bars

import androidx.constraintlayout.compose.ConstrainScope

internal val buttonBarConstrainBlock: ConstrainScope.() -> Unit =  {
    top.linkTo(anchor = parent.top)
    bottom.linkTo(anchor = parent.bottom)
    start.linkTo(anchor = parent.start)
    end.linkTo(anchor = parent.end)
}
