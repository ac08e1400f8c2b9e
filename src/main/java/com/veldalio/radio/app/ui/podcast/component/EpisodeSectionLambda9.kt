/*
 * Holds the arguments of episodeSectionPlaying, including the media item, playback position,
 * service connection and both the play and seek callbacks, plus three change masks. On invoke it
 * forwards them by position with the given composer and changed value. Because every field is
 * captured once, a rerun uses the position and playback state from construction time rather than
 * fresh values.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.runtime.Composer
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.repositories.NewMusicServiceConnection

// Re-runs the playing episode section with the captured arguments on recomposition.
class EpisodeSectionLambda9(
    private val episode: Episode,
    private val playableMetadata: PlayableMetadata,
    private val mediaItem: MediaItem,
    private val position: Long,
    private val playbackState: PlaybackState?,
    private val musicServiceConnection: NewMusicServiceConnection,
    private val isCurrent: Boolean,
    private val progress: PodcastProgress,
    private val isCompleted: Boolean,
    private val currentPlaybackState: PlaybackState,
    private val displayLocation: ImageContainerMorePlace,
    private val showDownloadIcon: Boolean?,
    private val onPlay: (Any?) -> Unit,
    private val onSeek: (Any?) -> Unit,
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$changed2`: Int
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Any new parameter of episodeSectionPlaying needs a matching field here and a slot in the
        // same position of this call.
        episodeSectionPlaying(
            this.episode, this.playableMetadata, this.mediaItem,
            this.position, this.playbackState, this.musicServiceConnection,
            this.isCurrent, this.progress, this.isCompleted, this.currentPlaybackState,
            this.displayLocation, this.showDownloadIcon, this.onPlay, this.onSeek,
            this.`$changed`, this.`$changed1`, this.`$changed2`, composer,
            changed
        )
    }
}
