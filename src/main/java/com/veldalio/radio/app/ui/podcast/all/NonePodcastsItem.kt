/*
 * Grid item content that shows the no-podcasts-found view for the given network state. It skips
 * the whole group when the changed bits mark it unchanged and the composer is skipping.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.veldalio.radio.core.network.state.NetworkState

internal class NonePodcastsItem(
    private val connection: NetworkState
) : (LazyGridItemScope, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -296561291, changed, -1,
                    "com.veldalio.radio.app.ui.podcast.all.AllPodcasts.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AllPodcasts.kt:128)"
                )
            }
            // connection is the only value this item supplies; both trailing integer arguments are
            // fixed at zero on every call, so nothing about changes or defaults is passed down
            // from here.
            NonePodcastsFound(connection, composer, 0, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
