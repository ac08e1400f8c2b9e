/*
 * Decides what a tap on an episode's play control does. It stops playback when this episode is the
 * last played item and is playing or buffering. In every other case it calls onPlay with the
 * episode id prefixed by "episode-".
 */
package com.veldalio.radio.app.ui.podcast

import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

internal class PodcastEpisodePlayAction(
    private val lastPlayedElement: PlayableMetadata?,
    private val episode: Episode,
    private val playingState: PlaybackState,
    private val onStop: () -> Unit,
    private val onPlay: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (lastPlayedElement is EpisodePlayableMetadata && lastPlayedElement.episodeId == episode.id) {
            // state 3 = ready, state 2 = buffering
            if (playingState.state == 3 && playingState.playWhenReady || playingState.state == 2) {
                onStop()
            } else {
                onPlay("episode-" + episode.id)
            }
        } else {
            onPlay("episode-" + episode.id)

        }
    }

}
