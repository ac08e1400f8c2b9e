/*
 * Grid item content that draws the category chooser section, skipping itself when the composer
 * reports nothing to redo and bracketing the call with trace events when tracing is active.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.veldalio.radio.core.network.model.PodcastCategoriesRank
import com.veldalio.radio.core.network.model.PodcastCategory
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the category lists, a coroutine scope and the grid state, and hands all four to the
 * chooser section, so it works on the same grid that hosts it.
 */
internal class CategoryChooserItem(
    private val rankedPodcastCategories: List<PodcastCategoriesRank>?,
    private val podcastsCategories: List<PodcastCategory>?,
    private val scope: CoroutineScope,
    private val rememberGridState: LazyGridState
) : (LazyGridItemScope, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition
        if ((changed and 0x11) == 16 && composer.skipping) {
            // For example, changed 16 gives 16 and 17 = 16, so a skipping composer jumps to the
            // group end; changed 17 or 0 keeps 17 or 0, and the section is drawn.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2067073269, changed, -1,
                    "com.veldalio.radio.app.ui.podcast.all.AllPodcasts.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AllPodcasts.kt:112)"
                )
            }
            CategoryChooserSection(rankedPodcastCategories, podcastsCategories, scope, rememberGridState, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
