/*
 * Second grid slot for the no-podcasts-found view. It draws NonePodcastsFound with connection
 * exactly as NonePodcastsItem does, but it logs under its own trace key and source label.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.veldalio.radio.core.network.state.NetworkState

internal class NonePodcastsSecondItem(
    private val connection: NetworkState
) : (LazyGridItemScope, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition
        if ((changed and 0x11) == 16 && composer.skipping) {
            // Masking with 0x11 keeps bits 0 and 4: changed 16 and changed 18 both give 16 and may
            // skip here, while changed 1 gives 1 and always redraws.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1789864776, changed, -1,
                    "com.veldalio.radio.app.ui.podcast.all.AllPodcasts.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AllPodcasts.kt:139)"
                )
            }
            NonePodcastsFound(connection, composer, 0, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
