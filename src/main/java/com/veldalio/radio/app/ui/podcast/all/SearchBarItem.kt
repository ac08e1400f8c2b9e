/*
 * Grid item content that draws the search bar with the current text and the three search
 * callbacks, unless the changed bits and the composer state let the group be skipped.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * searchBarText is a val, so each instance shows the text it was built with; new text reaches the
 * bar only through a newly built item.
 */
internal class SearchBarItem(
    private val searchBarText: String,
    private val onSearch: (String) -> Unit,
    private val onWipe: () -> Unit,
    private val onCompleteSearch: (String) -> Unit
) : (LazyGridItemScope, Composer, Int) -> Unit {

    override fun invoke(itemScope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Nothing changed since the last composition
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2141374312, changed, -1,
                    "com.veldalio.radio.app.ui.podcast.all.AllPodcasts.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AllPodcasts.kt:98)"
                )
            }
            SearchBarSection(searchBarText, onSearch, onWipe, onCompleteSearch, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
