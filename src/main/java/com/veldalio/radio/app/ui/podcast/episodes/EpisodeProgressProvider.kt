/*
 * Computes the episode's playback progress as a Float by passing convertCurrentTimeToProgress a
 * key built from the episode id, the duration in milliseconds, and the playback and saved progress
 * values.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import com.veldalio.radio.app.ui.podcast.convertCurrentTimeToProgress
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

private class EpisodeProgressProvider(
    private val episode: Episode,
    private val currentPosition: PlaybackState,
    private val episodeCompleted: Boolean,
    private val episodeProgress: PodcastProgress,
    private val playingState: PlaybackState
) : () -> Float {
    override fun invoke(): Float {
        return convertCurrentTimeToProgress(
            "episode-${episode.id}",
            (episode.duration?.toLong() ?: 0L) * 1000, // Convert seconds to milliseconds
            currentPosition,
            episodeCompleted,
            episodeProgress,
            playingState
        )
    }
}
