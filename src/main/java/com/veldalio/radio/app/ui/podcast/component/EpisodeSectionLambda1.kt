/*
 * Stores every argument of episodeSectionBottomBar together with two change masks. When invoked,
 * it calls that function again with them, adding the composer and the new changed value it
 * receives. Values are fixed at construction, so each rerun sees the arguments of the call that
 * created the instance. A null composer is passed through unchanged.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

// Re-runs the bottom bar composable with the captured arguments on recomposition.
class EpisodeSectionLambda1(
    private val episode: Episode,
    private val progress: PodcastProgress?,
    private val isEpisodeCompleted: Boolean,
    private val playbackState: PlaybackState?,
    private val currentPlaybackState: PlaybackState,
    private val accentColor: Color,
    private val displayLocation: ImageContainerMorePlace,
    private val showDownloadIcon: Boolean?,
    private val onPlay: (Any?) -> Unit,
    private val onShowPodcastDetails: () -> Unit,
    private val onShowEpisodeDetails: () -> Unit,
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        // Arguments are passed by position, so their order here must match the function's
        // parameter list exactly.
        episodeSectionBottomBar(
            episode,
            progress,
            isEpisodeCompleted,
            playbackState,
            currentPlaybackState,
            accentColor,
            displayLocation,
            showDownloadIcon,
            onPlay,
            onShowPodcastDetails,
            onShowEpisodeDetails,
            `$changed`,
            `$changed1`,
            composer,
            changed,
        )
    }
}
