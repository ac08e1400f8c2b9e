package com.veldalio.radio.app.ui.podcast.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.ui.buttons.MoreButton
import com.veldalio.radio.app.ui.podcast.component.ImageContainer
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMoreTypes
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.models.classes.player.PlayerState
import com.veldalio.radio.core.network.model.Episode
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What one episode row of the my-podcast lists shows. isMinePodcast rows come from many podcasts,
 * so they also name the episode's podcast. overFlowMenuItems draws the row's more-menu and gets
 * the row's navigation to the episode. progressPercentage is the share heard (0-100), null when
 * unknown. isCorrectId tells whether the row is the last played element, isCorrectIdAndIsPlaying
 * whether it is also playing now.
 */
class ItemProps(
    val albumArtUrl: String?,
    val title: String?,
    val duration: String?,
    val isMinePodcast: Boolean,
    val overFlowMenuItems: @Composable (onNavigateToEpisode: () -> Unit) -> Unit,
    val progressPercentage: Int?,
    val isCorrectId: () -> Boolean,
    val isCorrectIdAndIsPlaying: () -> Boolean,
)

/**
 * Share heard of an episode, in percent, from its saved progress and its completed entry: the
 * progress (ms) against the position stored with the completion. A completed entry without
 * a position counts as heard in full.
 */
fun getProgressPercentage(progress: PodcastProgress, completed: PodcastProgress): Int {
    val heard = progress.progress ?: 0
    val total = completed.progress ?: 0
    if (total <= 0) return 100
    return (heard * 100 / total).coerceIn(0, 100)
}

/**
 * The more-menu of one row: download or delete (after the episode's download state), mark as
 * completed or not, go to the episode, and share. An episode with a completed entry, or heard in
 * full, offers "not completed".
 */
fun getOverflowMenuItemsFunction(
    episode: Episode,
    progressPercentage: Int?,
    viewModel: MinePodcastViewModel,
): @Composable (onNavigateToEpisode: () -> Unit) -> Unit = { onNavigateToEpisode ->
    val downloaded = remember(episode.id) {
        episode.id?.let { viewModel.appRepository.getIfEpisodeIsDownloaded(it) }
    }?.observeAsState()
    MoreButton(
        type = ImageContainerMoreTypes.Episode(
            episode = episode,
            place = ImageContainerMorePlace.PodcastPlace,
            progress = viewModel.episodeProgress.value[episode.id] ?: PodcastProgress(),
            completed = viewModel.episodeComplete.value.containsKey(episode.id) ||
                    (progressPercentage ?: 0) >= 100,
        ),
        isDownloaded = downloaded?.value,
        onNavigateToEpisode = onNavigateToEpisode,
    )
}

/**
 * Play button of a row: pauses when this episode is the last played element and the player is
 * ready and set to play, or buffering; otherwise starts the episode.
 */
fun callOnPlayClick(
    episode: Episode,
    lastPlayedElement: PlayableMetadata?,
    playbackState: PlaybackState?,
    viewModel: MinePodcastViewModel,
) {
    val isLastPlayed = lastPlayedElement is EpisodePlayableMetadata &&
            episode.id != null && lastPlayedElement.episodeId == episode.id
    val isPlayingOrLoading = playbackState != null &&
            ((playbackState.state == PlayerState.STATE_READY.value && playbackState.playWhenReady) ||
                    playbackState.state == PlayerState.STATE_BUFFERING.value)
    if (isLastPlayed && isPlayingOrLoading) {
        viewModel.musicServiceConnection.pause()
    } else {
        viewModel.playFromMediaId("episode-${episode.id}", null)
    }
}

/**
 * One episode row of the my-podcast lists: the album art with play button and more-menu, then
 * (for isMinePodcast rows) the podcast name, the title, date and duration, and the progress bar.
 * The row of the last played element is titled in the theme colour. A tap on the text calls
 * onItemClick, a tap on the play button onPlayClick.
 */
@Composable
fun BaseEpisodeItem(
    themeColor: Color,
    viewState: MutableStateFlow<Int>,
    episode: Episode,
    rememberMinePodcastItemProps: ItemProps,
    onPlayClick: () -> Unit,
    onItemClick: () -> Unit,
    playableMetadata: Episode,
    contentPadding: PaddingValues,
) {
    val props = rememberMinePodcastItemProps
    val percentage = props.progressPercentage ?: 0
    // The play button draws "playing" only for the row that is playing now.
    val buttonState = if (props.isCorrectIdAndIsPlaying()) {
        PlaybackState(playbackState = PlayerState.STATE_READY.value, playWhenReady = true)
    } else {
        PlaybackState()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(contentPadding)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .width(120.dp)
                .aspectRatio(1f),
        ) {
            ImageContainer(
                modifier = Modifier.fillMaxWidth(),
                url = props.albumArtUrl.orEmpty(),
                contentDescription = props.title,
                scale = ContentScale.Crop,
                progress = percentage,
                showPlayButton = true,
                state = buttonState,
                moreEnabled = null,
                onPlayClick = { onPlayClick() },
            )
            Box(modifier = Modifier.align(Alignment.TopStart)) {
                props.overFlowMenuItems(onItemClick)
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onItemClick() },
            verticalArrangement = Arrangement.Top,
        ) {
            if (props.isMinePodcast) {
                Text(
                    text = playableMetadata.podcastTitle.orEmpty(),
                    color = themeColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Text(
                text = props.title.orEmpty(),
                fontWeight = FontWeight.Bold,
                color = if (props.isCorrectId()) themeColor else Color.Unspecified,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = listOfNotNull(
                    episode.publishedDateFriendly ?: episode.publishedDateFormatted,
                    props.duration
                ).joinToString(" · "),
                color = Color(android.graphics.Color.parseColor("#c6c6c6")),
            )
            if (props.progressPercentage != null) {
                Spacer(modifier = Modifier.height(6.dp))
                LinearProgressIndicator(
                    progress = { percentage / 100f },
                    color = themeColor,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
