/*
 * Grid item content that shows the loading placeholder in mainColor, unless the changed bits and
 * the composer's skipping state let the whole group be skipped.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

internal class LoadingPodcastsItem(
    private val mainColor: Color
) : (LazyGridItemScope, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end are both guarded by isTraceInProgress, so with tracing off only
            // the LoadingPodcasts call runs.
            if (isTraceInProgress()) {
                traceEventStart(
                    893656963, changed, -1,
                    "com.veldalio.radio.app.ui.podcast.all.AllPodcasts.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AllPodcasts.kt:144)"
                )
            }
            // Passing 0 as changed gives LoadingPodcasts no change information from this caller.
            LoadingPodcasts(mainColor, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
