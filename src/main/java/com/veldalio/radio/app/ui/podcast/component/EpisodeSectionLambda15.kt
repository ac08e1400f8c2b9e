/*
 * Stores the arguments of episodeSectionWithDownload, including the isDownloaded flag and three
 * change masks. On invoke it calls that function again with them plus the composer and the changed
 * value it was given. Each field is captured once at construction, so a rerun uses those values
 * rather than newer ones. A null composer is forwarded as it is.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

// Re-runs the episode section with download state using the captured arguments on recomposition.
class EpisodeSectionLambda15(
    private val episode: Episode,
    private val progress: PodcastProgress?,
    private val isEpisodeCompleted: Boolean,
    private val playbackState: PlaybackState?,
    private val currentPlaybackState: PlaybackState,
    private val accentColor: Color,
    private val displayLocation: ImageContainerMorePlace,
    private val showDownloadIcon: Boolean?,
    private val isDownloaded: Boolean,
    private val onPlay: (Any?) -> Unit,
    private val onShowPodcastDetails: (() -> Unit),
    private val onShowEpisodeDetails: (() -> Unit),
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$changed2`: Int
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // The call is positional, so a new parameter of episodeSectionWithDownload needs a field
        // here placed in the same position.
        episodeSectionWithDownload(
            this.episode, this.progress, this.isEpisodeCompleted,
            this.playbackState, this.currentPlaybackState, this.accentColor,
            this.displayLocation, this.showDownloadIcon, this.isDownloaded, this.onPlay,
            this.onShowPodcastDetails, this.onShowEpisodeDetails, this.`$changed`, this.`$changed1`,
            this.`$changed2`, composer, changed
        )
    }
}
