/*
 * Holds every argument that episodeBoxSection11 needs except a Composer and an Int, and acts as a
 * two-argument function whose caller supplies those two when invoking it. The fields are fixed at
 * construction, so each invoke runs episodeBoxSection11 with the same stored values and only the
 * composer and the Int change between calls. invoke returns whatever episodeBoxSection11 returns,
 * typed as Any?.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.runtime.Composer
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState

class EpisodeBoxLambda11(
    private val items: List<*>,
    private val playbackState: PlaybackState,
    private val placeholderType: PodcastPlaceHolderType,
    private val metadata: PlayableMetadata?,
    private val repository: AppRepository,
    private val onPodcastEpisodesScreen: Boolean,
    private val listState: String,
    private val listType: MediaItem,
    private val modifier: PlaybackState,
    private val modifier2: Map<*, *>,
    private val modifier3: Map<*, *>,
    private val onAction: (Any?) -> Any?,
    private val onAction2: (Any?) -> Any?,
    private val onAction3: (Any?) -> Any?,
    private val item: (Any?, Any?) -> Any?,
    private val item2: Int,
    private val item3: Int,
    private val item4: Int
): (Any?, Any?) -> Any? {
  override fun invoke(p1: Any?, p2: Any?): Any? {
    // p1 must be a Composer and p2 a non-null Int. Any other value makes the cast throw before
    // episodeBoxSection11 runs. p2 is passed on as xiRight.
    return episodeBoxSection11(
        items = items,
        playbackState = playbackState,
        placeholderType = placeholderType,
        metadata = metadata,
        repository = repository,
        onPodcastEpisodesScreen = onPodcastEpisodesScreen,
        listState = listState,
        listType = listType,
        modifier = modifier,
        modifier2 = modifier2,
        modifier3 = modifier3,
        onAction = onAction,
        onAction2 = onAction2,
        onAction3 = onAction3,
        item = item,
        item2 = item2,
        item3 = item3,
        item4 = item4,
        composer = p1 as Composer,
        xiRight = p2 as Int
    )
  }
}
