/*
 * Grid item content that draws MyPodcastSection with mineViewModel and onNavigate. The usual skip
 * check runs first, and trace events bracket the call while tracing is active.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel

/**
 * Both fields are passed straight through; the class keeps no state of its own between
 * invocations.
 */
internal class MyPodcastItem(
    private val mineViewModel: MinePodcastViewModel,
    private val onNavigate: (String) -> Unit
) : (LazyGridItemScope, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end are checked separately, so the pair stays matched while tracing
            // remains on.
            if (isTraceInProgress()) {
                traceEventStart(
                    1208593648, changed, -1,
                    "com.veldalio.radio.app.ui.podcast.all.AllPodcasts.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AllPodcasts.kt:108)"
                )
            }
            MyPodcastSection(mineViewModel, onNavigate, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
