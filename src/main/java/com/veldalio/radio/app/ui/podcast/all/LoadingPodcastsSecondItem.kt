/*
 * Second grid item that shows the LoadingPodcasts placeholder in mainColor. It behaves like
 * LoadingPodcastsItem but reports under its own trace key and source label, so traces keep the two
 * slots apart.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

internal class LoadingPodcastsSecondItem(
    private val mainColor: Color
) : (LazyGridItemScope, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition
        if ((changed and 0x11) == 16 && composer.skipping) {
            // Reached only when changed masked with 0x11 is exactly 16, as with changed 16 or 48,
            // and the composer is skipping; the placeholder drawn before stays in place.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1132523396, changed, -1,
                    "com.veldalio.radio.app.ui.podcast.all.AllPodcasts.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AllPodcasts.kt:160)"
                )
            }
            LoadingPodcasts(mainColor, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
