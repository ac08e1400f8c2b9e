package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

/**
 * Modifier of one card in an [EpisodeBoxLazyRow]: the card is [episodeBoxCalculation] wide, so
 * [episodeBoxSize] cards and their 20dp gaps fit into the row's maxWidth.
 *
 * It takes the whole state of the row item; only the scope and the card count shape the
 * modifier. Playback, progress and navigation reach the card through EpisodeBox's own parameters.
 */
@Suppress("UNUSED_PARAMETER")
fun episodeModifier(
    episode: Episode?,
    appRepository: AppRepository?,
    boxWithConstraintsScope: BoxWithConstraintsScope,
    episodeBoxSize: Int,
    duration: Long,
    lastPlayedElement: PlayableMetadata?,
    nowPlaying: MediaItem?,
    state: PlaybackState,
    episodeProgress: Map<Int, PodcastProgress>,
    episodeCompleted: Map<Int, PodcastProgress>,
    onPlayback: (id: Int, state: PlaybackState) -> Unit,
    onNavigateToPodcast: (podcastId: Int) -> Unit,
    onNavigate: (episode: Episode) -> Unit,
): Modifier = Modifier.width(
    episodeBoxCalculation(
        maxWidth = boxWithConstraintsScope.maxWidth,
        episodeAmount = episodeBoxSize,
    )
)
