/*
 * Suspend action that animates the grid to the first category whose title equals rank.displayName,
 * logging the found index before scrolling.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.veldalio.radio.core.network.model.PodcastCategoriesRank
import com.veldalio.radio.core.network.model.PodcastCategory
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal class ScrollToRankedCategory(
    private val podcastsCategories: List<PodcastCategory>?,
    private val rememberGridState: LazyGridState,
    private val rank: PodcastCategoriesRank
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Position of the category whose title matches the chosen rank, -1 if absent
        val index = podcastsCategories?.indexOfFirst { it.title == rank.displayName }
        Timber.i("Scrolling Works::::$index")
        if (index != null && index >= 0) {
            // The grid position is the list index plus 3, so a match at index 0 scrolls to item 3;
            // a null list or no match (-1) is logged but scrolls nowhere.
            rememberGridState.animateScrollToItem(index + 3)
        }
    }
}
