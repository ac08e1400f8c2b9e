/*
 * Pairs an episode with the progress recorded when it was last played.
 */
package com.veldalio.radio.player.model

import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.network.model.Episode

data class EpisodePlayed(
    val episode: Episode,
    val lastPlayed: PodcastProgress,
)
