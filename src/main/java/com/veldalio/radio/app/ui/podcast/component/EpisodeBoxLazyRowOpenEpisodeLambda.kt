/*
 * Binds one EpisodePlayed to openEpisode, giving a no-argument callback that opens that item's
 * episode.
 */
package com.veldalio.radio.app.ui.podcast.component

import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.player.model.EpisodePlayed

internal class EpisodeBoxLazyRowOpenEpisodeLambda(
  private val openEpisode: (Episode) -> Unit, private val item: EpisodePlayed
) : () -> Unit {
  override fun invoke() {
    openEpisode.invoke(item.episode)
  }
}
