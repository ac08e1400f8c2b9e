/*
 * Composes a lazy row entry of a 20 dp spacer followed by a placeholder of the given
 * placeholderType, sized to the box's maxWidth and showing itemCount with that type's emptyMsg.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EpisodeBoxLazyRowSpacerItem(
  private val placeholderType: PodcastPlaceHolderType,
  private val boxScope: BoxWithConstraintsScope,
  private val itemCount: Int
) {
  @Composable
  fun invoke(lazyItemScope: LazyItemScope) {
    Spacer(modifier = Modifier.width(20.dp))
    // This placeholder gets no click handler, unlike the show-more item.
    PodcastPlaceHolder(
        type = placeholderType,
        boxSize = boxScope.maxWidth,
        episodeCount = itemCount,
        message = placeholderType.emptyMsg
    )
  }
}
