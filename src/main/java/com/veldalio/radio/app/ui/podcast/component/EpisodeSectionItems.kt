package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import org.jsoup.Jsoup

/**
 * One episode row of a lazy list: the image with play button and more-menu, then the podcast
 * name, title, date and listening progress. A tap on the text opens the episode (the episode's
 * route goes to onEpisodeClicked), a tap on the podcast name hands its podcast id to
 * onPodcastNavigate. The play button pauses this episode when it is the one playing or loading,
 * and otherwise asks the connection to play it. addbuttons adds the more-menu on the image. activateProgressBar tells whether the episode is
 * downloaded (null: not known).
 */
@Composable
fun EpisodeSectionLazyListItem(
    episode: Episode,
    lastPlayedElement: PlayableMetadata?,
    nowPlaying: MediaItem?,
    color: Long,
    playingState: PlaybackState,
    mediaConnection: NewMusicServiceConnection,
    addbuttons: Boolean = false,
    progress: PodcastProgress,
    completed: Boolean,
    currentPosition: PlaybackState,
    imagePosition: ImageContainerMorePlace,
    activateProgressBar: Boolean?,
    onEpisodeClicked: (String) -> Unit,
    onPodcastNavigate: (Int) -> Unit,
) {
    val mediaId = "episode-${episode.id}"
    val isCurrent = nowPlaying?.mediaId == mediaId
    val state = if (isCurrent) playingState else PlaybackState()
    // The row's text and its more-menu open the same places.
    val openPodcast = { episode.podcastId?.let(onPodcastNavigate) }
    val openEpisode = { onEpisodeClicked(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.getRouteFormatted(episode)) }
    val durationSeconds = episode.duration ?: 0
    // Listened share in percent: a completed episode is full; the current one follows the player,
    // others their stored progress (ms).
    val listened = when {
        completed -> 100
        durationSeconds <= 0 -> 0
        isCurrent -> ((currentPosition.currentPosition / 1000L) * 100 / durationSeconds).toInt()
        else -> ((progress.progress ?: 0) / 10 / durationSeconds)
    }.coerceIn(0, 100)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        ImageContainer(
            modifier = Modifier
                .width(120.dp)
                .aspectRatio(1f),
            url = episode.imageUrl.orEmpty(),
            contentDescription = episode.title,
            scale = ContentScale.Crop,
            progress = listened,
            // The more-menu is only drawn for rows that ask for the extra buttons.
            moreTypes = if (addbuttons) ImageContainerMoreTypes.Episode(episode, imagePosition, progress, completed) else null,
            showPlayButton = true,
            state = state,
            moreEnabled = activateProgressBar,
            onNavigateToPodcast = { openPodcast() },
            onNavigateToEpisode = openEpisode,
            onPlayClick = { clickedState ->
                if (isCurrent && ((clickedState.state == 3 && clickedState.playWhenReady) || clickedState.state == 2)) {
                    mediaConnection.pause()
                } else {
                    mediaConnection.play(
                        MediaItem.Builder()
                            .setMediaId(mediaId)
                            .setUri("")
                            .build()
                    )
                }
            },
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = episode.podcastTitle.orEmpty(),
                color = Color(color),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.clickable { openPodcast() },
            )
            Column(
                modifier = Modifier.clickable(onClick = openEpisode)
            ) {
                Text(
                    text = episode.title.orEmpty(),
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = listOfNotNull(
                        episode.publishedDateFriendly ?: episode.publishedDateFormatted,
                        episode.durationFormatted
                    ).joinToString(" · "),
                    color = Color(android.graphics.Color.parseColor("#c6c6c6")),
                )
                if (listened > 0) {
                    Spacer(modifier = Modifier.height(6.dp))
                    LinearProgressIndicator(
                        progress = { listened / 100f },
                        color = Color(color),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

/**
 * Head of an episode page: the episode image beside podcast name, episode title and date. The
 * image is fetched at imageSize pixels high; the podcast, when given, names it, else the
 * episode's podcast title does.
 */
@Composable
fun PodcastEpisodeSectionHeader(
    modifier: Modifier = Modifier,
    episode: Episode,
    podcast: Podcast?,
    imageSize: Int,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.Top) {
        ImageContainer(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f),
            url = episode.imageUrl ?: podcast?.imageUrl.orEmpty(),
            height = imageSize,
            contentDescription = episode.title,
            scale = ContentScale.Crop,
            moreEnabled = null,
        )
        Spacer(modifier = Modifier.size(12.dp))
        Column(verticalArrangement = Arrangement.Top) {
            Text(
                text = podcast?.title ?: episode.podcastTitle.orEmpty(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = Jsoup.parse(episode.title.orEmpty()).text(),
                fontWeight = FontWeight.Bold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = episode.publishedDateFriendly ?: episode.publishedDateFormatted.orEmpty(),
                color = Color(android.graphics.Color.parseColor("#c6c6c6")),
            )
        }
    }
}
