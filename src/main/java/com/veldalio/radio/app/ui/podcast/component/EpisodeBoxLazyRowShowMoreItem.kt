/*
 * Composes the show-more entry of a lazy row: a SHOW_MORE placeholder sized to the enclosing box's
 * maxWidth, showing itemCount and SHOW_MORE's emptyMsg, followed by a 20 dp spacer.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EpisodeBoxLazyRowShowMoreItem(
  private val boxScope: BoxWithConstraintsScope,
  private val itemCount: Int,
  private val navigateToList: (PodcastPlaceHolderType) -> Unit,
  private val placeholderType: PodcastPlaceHolderType
) {
  @Composable
  fun invoke(lazyItemScope: LazyItemScope) {
    PodcastPlaceHolder(
        type = PodcastPlaceHolderType.SHOW_MORE,
        boxSize = boxScope.maxWidth,
        episodeCount = itemCount,
        message = PodcastPlaceHolderType.SHOW_MORE.emptyMsg
    ) {
      // The click passes the stored placeholderType rather than SHOW_MORE.
      navigateToList(placeholderType)
    }

    // The spacer follows the placeholder. lazyItemScope is never used.
    Spacer(modifier = Modifier.width(20.dp))
  }
}
