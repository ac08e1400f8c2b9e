/*
 * Chooses the play control graphic for an episode row from the same inputs that
 * PodcastEpisodePlayAction uses. Playback state matters only when this episode is the last played
 * item. In that case, buffering shows a spinner, and any other state shows pause or play depending
 * on playWhenReady. Every other episode always shows the play icon. The icon and the click action
 * each check these conditions on their own, so a change to one should be matched in the other.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

internal class PodcastEpisodePlayIcon(
    private val lastPlayedElement: PlayableMetadata?,
    private val episode: Episode,
    private val playingState: PlaybackState
) {
    @Composable
    fun Content() {
        if (lastPlayedElement is EpisodePlayableMetadata && lastPlayedElement.episodeId == episode.id) {
            // state 2 = buffering
            if (playingState.state != 2) {
                // Any state other than buffering lands here, so a state outside ready with
                // playWhenReady true still shows the pause glyph.
                Icon(
                    modifier = Modifier.size(48.dp),
                    imageVector = if (playingState.playWhenReady) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    contentDescription = "Avspillingsknapp"
                )
            } else {
                // The spinner is 35dp, smaller than the 48dp icons, so the row's height can shift
                // while buffering.
                CircularProgressIndicator(
                    modifier = Modifier.size(35.dp),
                    color = Color.Black
                )
            }
        } else {
            Icon(
                modifier = Modifier.size(48.dp),
                imageVector = Icons.Rounded.PlayArrow,
                contentDescription = "Avspillingsknapp"
            )
        }

    }
}
