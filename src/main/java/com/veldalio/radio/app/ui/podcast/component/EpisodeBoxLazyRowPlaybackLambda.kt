/*
 * Binds an EpisodePlayed so that a PlaybackState is forwarded along with that episode's id.
 */
package com.veldalio.radio.app.ui.podcast.component

import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.player.model.EpisodePlayed

internal class EpisodeBoxLazyRowPlaybackLambda(
  private val episodeBoxLambda: (Int, PlaybackState) -> Unit, private val item: EpisodePlayed
) : (PlaybackState) -> Unit {
  override fun invoke(it: PlaybackState) {
    // When the episode id is null, episodeBoxLambda is not called at all.
    item.episode.id?.let { id -> episodeBoxLambda.invoke(id, it) }
  }
}
