/*
 * Renders the detail screen for one podcast episode inside a scaffold with a back-button app bar.
 * The container gathers the header image, the playback position and a scroll-to-top signal from
 * the view models, then hands them to EpisodeAboutItem. EpisodeAboutItem adds playback state,
 * last-played metadata, download status and the progress and completion maps. It decides whether
 * this episode is the active one by matching media ids of the form "episode-<id>". Those results
 * drive the play/pause button label and action, the progress bar, the elapsed-time text and the
 * download marker.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownloadDone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Visibility
import androidx.media3.common.Player

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.buttons.MoreButton
import com.veldalio.radio.app.ui.components.ExpandableText
import com.veldalio.radio.app.ui.podcast.EpisodeAboutViewModel
import com.veldalio.radio.app.ui.podcast.convertCurrentTimeToText
import com.veldalio.radio.app.ui.podcast.component.PodcastEpisodeSectionHeader
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMoreTypes
import com.veldalio.radio.app.utils.html.HtmlConverter
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast

import timber.log.Timber

/**
 * Screen entry point: shows an error text when episode is null, otherwise the episode detail, and
 * turns the detail's podcast navigation request into a podcast lookup by id.
 */
@Composable
fun PodcastCurrentEpisodeContainer(
    episode: Episode?,
    themeColor: Color,
    viewModel: EpisodeAboutViewModel,
    mainAppViewModel: MainAppViewModel,
    onNavigateToPodcast: (Podcast) -> Unit,
    onPopBackStack: () -> Unit
) {
    // Add a local state to track if we've already handled the pop action
    var popBackStackOnce by remember { mutableStateOf(false) }

    val headerImageUrl by mainAppViewModel.headerImage.collectAsState()
    // Read with .value rather than a delegate, so this composable recomposes on every position
    // emission and passes a plain PlaybackState snapshot down.
    val currentPosition = viewModel.musicServiceConnection.currentPosition.collectAsState().value

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .fillMaxHeight(),
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = episode?.podcastTitle ?: "",
                backgroundImagePath = headerImageUrl,
                backButtonClick = {
                    // Only call onPopBackStack if it hasn't been called already
                    if (!popBackStackOnce) {
                        onPopBackStack()
                        // The flag is set after the callback and lives in remember, so repeated
                        // taps before navigation finishes reach onPopBackStack once per time this
                        // screen is in composition.
                        popBackStackOnce = true
                    }
                }
            )
        }) { padding ->
        val scrollToTopState = mainAppViewModel.scrollToTop.observeAsState()
        // Created here and passed to EpisodeAboutItem, so the scroll-to-top effect and the item's
        // Column act on the same scroll state.
        val scrollState = rememberScrollState()

        // Runs on every recomposition of the scaffold content, including each position update.
        Timber.i("EpisodeLOlIII: ${episode?.toNavigationPath()}")


        LaunchedEffect(key1 = scrollToTopState.value) { // LaunchedEffect will trigger when key1 changes
            // Receives the observed State object, not its value; an emission equal to the current
            // key does not restart the effect.
            scrollToTop(scrollToTopState, scrollState, mainAppViewModel)
        }

        if (episode == null) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Ooops. Her har det visst skjedd en feil, pr\u00f8v igjen senere.")
            }
        } else {
            // The wrapper does nothing when podcastId is null; otherwise it loads the podcast by
            // its id as a string and forwards the loaded Podcast to onNavigateToPodcast.
            EpisodeAboutItem(episode = episode, padding = padding, mainColor = themeColor, currentPosition = currentPosition, scrollState = scrollState, viewModel = viewModel, onNavigateToPodcast = {
                if (episode.podcastId != null) {
                    mainAppViewModel.loadPodcastById(episode.podcastId.toString()) {
                        onNavigateToPodcast(it)
                    }
                }
            })
        }
    }
}

/**
 * Episode detail body: header image, play/pause button, a row with the more menu, download marker,
 * progress bar and elapsed time, then the expandable description.
 */
@Composable
fun EpisodeAboutItem(
    episode: Episode,
    spaceBetweenComponents: Dp = 20.dp,
    padding: PaddingValues = PaddingValues(),
    mainColor: Color,
    currentPosition: PlaybackState,
    scrollState: ScrollState? = null,
    viewModel: EpisodeAboutViewModel,
    onNavigateToPodcast: () -> Unit
) {
    val lastPlayed: PlayableMetadata? by viewModel.lastPlayedElement.observeAsState()
    val playbackState by viewModel.musicServiceConnection.playbackState.collectAsState()
    val nowPlaying by viewModel.musicServiceConnection.nowPlaying.collectAsState()

    val episodeId = episode.id

    // If we have an episodeId, get the LiveData for download status
    val episodeFlow = remember {
        if (episodeId != null) {
            viewModel.appRepository.getIfEpisodeIsDownloaded(episodeId)
        } else {
            null
        }
    }

    val downloadVisibility = episodeFlow?.observeAsState()
    // Null when the episode has no id or before the LiveData has emitted; MoreButton receives that
    // null as is.
    val episodeIsDownloaded = downloadVisibility?.value

    val podcastProgress = viewModel.episodeProgress.collectAsState().value
    // Takes the first map entry whose key equals this episode id and falls back to a default
    // PodcastProgress when the map is null or has no such entry.
    val progress =
        podcastProgress?.entries?.firstOrNull { it.key == episodeId }?.value ?: PodcastProgress()

    val episodeCompleted = viewModel.episodeCompleted.collectAsState().value
    // Presence of the key alone marks completion; a null map yields false through the == true
    // comparison.
    val completed = episodeCompleted?.keys?.any { it == episodeId } == true

    Timber.i("EpisodeAboutItem: $progress, ${currentPosition.currentPosition}")

    // Three cases. If the last played item and the now-playing media id both match this episode,
    // the live playbackState is used, and it may be null, hence the safe calls below. If only the
    // media id matches while the player is buffering, a buffering state is built. For example, id
    // 7 with nowPlaying "episode-7", lastPlayed pointing at another episode and STATE_BUFFERING
    // gives the buffering state. Anything else falls through to the default.
    val isCurrentEpisodePlayingAndOrLoading =
        if (episodeId != null && (lastPlayed as? EpisodePlayableMetadata)?.episodeId == episodeId && nowPlaying?.mediaId == "episode-$episodeId") {
            // The current playing episode is this one
            playbackState
        } else if (nowPlaying?.mediaId == "episode-$episodeId" && playbackState?.state == Player.STATE_BUFFERING) {
            // The app is buffering
            PlaybackState(playbackState = Player.STATE_BUFFERING)
        } else {
            PlaybackState()
        }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(padding)
            .verticalScroll(scrollState ?: rememberScrollState()),
        horizontalAlignment = Alignment.Start,
    ) {
        PodcastEpisodeSectionHeader(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .padding(
                    start = spaceBetweenComponents,
                    top = spaceBetweenComponents,
                    end = spaceBetweenComponents
                ),
            episode = episode,
            podcast = null,
            imageSize = 320,
        )

        Button(
            onClick = {
                // Check if we're currently playing this episode
                if (lastPlayed is EpisodePlayableMetadata && episodeId != null && (lastPlayed as EpisodePlayableMetadata).episodeId == episodeId) {
                    if ((isCurrentEpisodePlayingAndOrLoading?.state == Player.STATE_READY && isCurrentEpisodePlayingAndOrLoading.playWhenReady) || (isCurrentEpisodePlayingAndOrLoading?.state == Player.STATE_BUFFERING)) {
                        // Then pause
                        viewModel.musicServiceConnection.pause()
                    } else {
                        // Just play
                        viewModel.playFromMediaId("episode-${episode.id}", null)
                    }
                } else {
                    viewModel.playFromMediaId("episode-${episode.id}", null)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(spaceBetweenComponents),
            colors = ButtonDefaults.buttonColors(containerColor = mainColor)
        ) {
            Text(
                if (lastPlayed is EpisodePlayableMetadata && episodeId != null && (lastPlayed as EpisodePlayableMetadata).episodeId == episodeId) {
                    if (isCurrentEpisodePlayingAndOrLoading?.state == Player.STATE_BUFFERING) {
                        "VENT LASTER..."
                    } else if (isCurrentEpisodePlayingAndOrLoading?.state == Player.STATE_READY && isCurrentEpisodePlayingAndOrLoading.playWhenReady) {
                        "PAUSE"
                    } else {
                        "SPILL AV EPISODE"
                    }
                } else {
                    "SPILL AV EPISODE"
                }, color = Color.White
            )
        }

        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            // Four references: the more button anchors the bottom-left corner, the time text
            // anchors the bottom-right, and the progress bar and download icon are placed relative
            // to them.
            val (moreButton, text, downloadIcon, progressRef) = createRefs()

            MoreButton(
                modifier = Modifier
                    .padding(
                        start = spaceBetweenComponents - 10.dp,
                        end = spaceBetweenComponents - 10.dp
                    )
                    .constrainAs(moreButton) {
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                    },
                type = ImageContainerMoreTypes.Episode(
                    episode,
                    ImageContainerMorePlace.EpisodePlace,
                    progress,
                    completed
                ),
                isDownloaded = episodeIsDownloaded,
                onNavigateToPodcast = onNavigateToPodcast
            )

            // Progress bar
            LinearProgressIndicator(
                progress = {
                    if (nowPlaying?.mediaId == "episode-${episode.id}") {
                        // Duration is widened to Long before the × 1000, so the millisecond
                        // divisor is computed as a Long.
                        currentPosition.currentPosition.toFloat() / ((episode.duration
                            ?: 1).toLong() * 1000)
                    } else {
                        // An empty bar whenever the player's current item is some other media id.
                        0f
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(0.2f)
                    .constrainAs(progressRef) {
                        // Sits just left of the time text, bottom-aligned with it. While this
                        // episode is the player's current item, its fill is position in ms over
                        // duration in seconds × 1000, and otherwise empty. For example, 90,000 ms
                        // into an 1800 s episode gives 0.05. A null duration divides by 1000
                        // instead.
                        bottom.linkTo(text.bottom)
                        end.linkTo(text.start)
                    },
                color = mainColor,
                trackColor = mainColor.copy(alpha = 0.2f),
                drawStopIndicator = {}
            )

            Icon(
                imageVector = Icons.Default.FileDownloadDone,
                contentDescription = "episode nedlastet",
                modifier = Modifier.constrainAs(downloadIcon) {
                    // Centred vertically on the more button and placed at its end edge.
                    top.linkTo(moreButton.top)
                    bottom.linkTo(moreButton.bottom)
                    start.linkTo(moreButton.end)
                    // Gone when the download status is false or null, so the icon takes up no
                    // space in the row.
                    visibility = if (episodeIsDownloaded == true) Visibility.Visible else Visibility.Gone
                },
                tint = mainColor
            )

            // Duration is passed in milliseconds (seconds × 1000, or 0 when unknown), together
            // with the shared position, completion flag, saved progress and playback state, so the
            // helper can format the time text for this media id.
            Text(
                text =
                    convertCurrentTimeToText(
                        "episode-${episode.id}",
                        (episode.duration ?: 0) * 1000L,
                        currentPosition,
                        completed,
                        progress,
                        playbackState ?: PlaybackState()
                    ), modifier = Modifier.constrainAs(text) {
                    bottom.linkTo(parent.bottom)
                    // Aligned with the parent's bottom and right edge, with a margin equal to the
                    // component spacing.
                    end.linkTo(parent.end, margin = spaceBetweenComponents)
                }
            )
        }

        // A null description becomes an empty string before the HTML is converted to styled text
        // in the theme colour at 16 sp.
        ExpandableText(
            HtmlConverter.htmlToText(
                episode.description ?: "", mainColor, 16.sp, fontWeight = FontWeight.Normal
            ),
            false
        )

        // Leaves 20 dp of space at the bottom of the scrollable column.
        Spacer(modifier = Modifier.height(20.dp))
    }
}
