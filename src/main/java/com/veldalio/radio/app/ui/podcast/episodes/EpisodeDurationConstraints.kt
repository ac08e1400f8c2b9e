/*
 * Centers a view vertically in its parent and ends it just before the duration view's start, using
 * the shared bottom-bar spacing as the gap.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

import com.veldalio.radio.app.ui.podcast.component.PodcastEpisodeSectionConstants

private class EpisodeDurationConstraints(private val durationRef: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override fun invoke(ref: ConstrainScope) = ref.run {
        // The second positional argument is the margin.
        end.linkTo(
            durationRef.start,
            PodcastEpisodeSectionConstants.SPACING_BETWEEN_BOTTOM_BAR
        )
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
    }
}
