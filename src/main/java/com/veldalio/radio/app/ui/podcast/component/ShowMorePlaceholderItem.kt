/*
 * Renders the show-more tile of a row. It always draws the SHOW_MORE placeholder and message,
 * while the stored type only selects what a click passes on.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ShowMorePlaceholderItem(
    private val boxScope: BoxWithConstraintsScope,
    private val amountOfEpisodes: Int,
    private val onNavigateToList: (PodcastPlaceHolderType) -> Unit,
    private val type: PodcastPlaceHolderType
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The click lambda is remembered on handler and type, so one instance survives
        // recomposition; a click calls onNavigateToList with the stored type.
        PodcastPlaceHolder(
            PodcastPlaceHolderType.SHOW_MORE,
            boxScope.maxWidth,
            amountOfEpisodes,
            PodcastPlaceHolderType.SHOW_MORE.emptyMsg,
            onClick = remember(onNavigateToList, type) { { onNavigateToList(type) } })
    }
}
