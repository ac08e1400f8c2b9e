/*
 * Lays out an episode row's trailing controls inside a caller's ConstraintLayout: a more-options
 * button, a linear progress bar, a downloaded icon and a played-time text. Each child takes a
 * reference from createRefs and a placement object. Placements and progress that depend on inputs
 * are remembered against those inputs, so they are rebuilt only when those inputs change. The
 * progress bar's placement takes timeRef and the download icon's takes moreButtonRef, so these
 * references tie the children together.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownloadDone
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.veldalio.radio.app.ui.buttons.MoreButton
import com.veldalio.radio.app.ui.podcast.convertCurrentTimeToText
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMoreTypes
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

/**
 * Content of the episode item's ConstraintLayout: more button, progress bar,
 * downloaded mark and the played/remaining time text.
 */
@Composable
fun ConstraintLayoutScope.EpisodeAboutItemContent(
    spaceBetweenComponents: Dp,
    episode: Episode,
    episodeProgress: PodcastProgress,
    episodeCompleted: Boolean,
    downloadVisibility: Boolean?,
    onNavigateToPodcast: () -> Unit,
    currentPosition: PlaybackState,
    playingState: PlaybackState?,
    mainColor: Color
) {
    // One createRefs call yields all four references, so timeRef and moreButtonRef can be passed
    // to other children's placements.
    val (moreButtonRef, timeRef, downloadIconRef, progressBarRef) = createRefs()

    // Start and end padding are the spacing minus 10.dp, e.g. 16.dp spacing gives 6.dp on each
    // side.
    MoreButton(
        modifier = Modifier
            .padding(
                start = spaceBetweenComponents - 10.dp, end = spaceBetweenComponents - 10.dp
            )
            .constrainAs(moreButtonRef, EpisodeAboutItemMoreButtonPlacement),
        type = ImageContainerMoreTypes.Episode(
            episode, ImageContainerMorePlace.EpisodePlace, episodeProgress, episodeCompleted
        ),
        showDownloadButton = downloadVisibility,
        onClickNavigateToPodcast = { onNavigateToPodcast() }
    )

    // The progress fraction is recomputed only when one of these five inputs changes, and reused
    // on other recompositions.
    val progress = remember(episode, currentPosition, episodeCompleted, episodeProgress, playingState) {
        EpisodeAboutItemProgress(episode, currentPosition, episodeCompleted, episodeProgress, playingState)
    }
    val progressBarPlacement = remember(timeRef) { EpisodeAboutItemProgressBarPlacement(timeRef) }
    // The bar takes a fifth of the available width, and its track uses the main color at 20%
    // alpha.
    LinearProgressIndicator(
        progress = progress,
        modifier = Modifier.fillMaxWidth(0.2f).constrainAs(progressBarRef, progressBarPlacement),
        color = mainColor,
        trackColor = mainColor.copy(alpha = 0.2f),
        drawStopIndicator = EpisodeAboutItemStopIndicator
    )

    // Keyed on downloadVisibility as well, so the icon's placement is rebuilt when that visibility
    // changes.
    val downloadPlacement = remember(moreButtonRef, downloadVisibility) {
        EpisodeAboutItemDownloadPlacement(moreButtonRef, downloadVisibility)
    }
    Icon(
        imageVector = Icons.Default.FileDownloadDone,
        contentDescription = "episode nedlastet",
        modifier = Modifier.constrainAs(downloadIconRef, downloadPlacement),
        tint = mainColor
    )

    val timePlacement = remember(spaceBetweenComponents) { EpisodeAboutItemTimePlacement(spaceBetweenComponents) }
    // Duration is scaled by 1000 (1800 becomes 1,800,000), and a null duration becomes 0. A null
    // playingState is replaced by a default PlaybackState.
    Text(
        text = convertCurrentTimeToText(
            episodeId = "episode-${episode.id}",
            duration = (episode.duration?.toLong() ?: 0L) * 1000,
            position = currentPosition,
            completed = episodeCompleted,
            podcastProgress = episodeProgress,
            playingState = playingState ?: PlaybackState()
        ),
        modifier = Modifier.constrainAs(timeRef, timePlacement)
    )
}
