/*
 * Stores the arguments for episodeBoxSection7 and acts as a (Any?, Any?) -> Any? function whose
 * parameters supply the Composer and the Int. Here onAction3 takes no arguments, while onAction
 * and onAction2 take one each. Those are the types passed straight into episodeBoxSection7.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

class EpisodeBoxLambda7(
    private val modifier: Modifier,
    private val playbackState: Episode,
    private val listState: PlaybackState,
    private val listType: Boolean?,
    private val modifier2: PodcastProgress,
    private val onPodcastEpisodesScreen: Boolean,
    private val modifier3: PlaybackState,
    private val onAction: (Any?) -> Any?,
    private val onAction2: (Any?) -> Any?,
    private val onAction3: () -> Any?,
    private val item: Int,
    private val item2: Int
): (Any?, Any?) -> Any? {
  override fun invoke(p1: Any?, p2: Any?): Any? {
    // p1 is cast to Composer and p2 to Int, so a wrong type or a null p2 throws.
    return episodeBoxSection7(
        modifier = modifier,
        playbackState = playbackState,
        listState = listState,
        listType = listType,
        modifier2 = modifier2,
        onPodcastEpisodesScreen = onPodcastEpisodesScreen,
        modifier3 = modifier3,
        onAction = onAction,
        onAction2 = onAction2,
        onAction3 = onAction3,
        item = item,
        item2 = item2,
        composer = p1 as Composer,
        xiRight = p2 as Int
    )
  }
}
