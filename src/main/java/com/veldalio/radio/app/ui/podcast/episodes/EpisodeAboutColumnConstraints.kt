/*
 * Centers a view vertically in its parent, pins its start to the parent's start, and lets its
 * height follow its content.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

private object EpisodeAboutColumnConstraints : (ConstrainScope) -> Unit {
    override fun invoke(ref: ConstrainScope) = ref.run {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        start.linkTo(parent.start)
        height = Dimension.wrapContent
    }
}
