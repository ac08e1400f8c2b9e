/*
 * Renders a placeholder slot in the episode row as a 20dp leading gap followed by a placeholder of
 * the given type. The placeholder is sized from the container's max width and the episode count
 * and shows that type's empty message.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PlaceholderItem(
    private val type: PodcastPlaceHolderType,
    private val boxScope: BoxWithConstraintsScope,
    private val amountOfEpisodes: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(modifier = Modifier.width(20.dp))
        PodcastPlaceHolder(type, boxScope.maxWidth, amountOfEpisodes, type.emptyMsg)
    }
}
