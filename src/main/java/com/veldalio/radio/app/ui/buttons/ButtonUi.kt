/*
 * Reusable Compose buttons for navigating, acting on a single episode and controlling playback.
 * The episode menu observes WorkManager's unique work named after the episode id. Tagged work that
 * is running or queued switches the menu to a loading entry and drives a progress ring around the
 * more icon. Otherwise the caller's isDownloaded flag chooses between a download entry and a
 * delete entry. Completion changes go to a Koin-provided view model, while navigation and playback
 * decisions go back to the caller through callbacks. The two play buttons read a PlaybackState's
 * numeric state and playWhenReady flag to choose between a play icon, a pause icon or a spinner,
 * and they never change that state themselves.
 */
package com.veldalio.radio.app.ui.buttons

import android.content.Intent
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIos
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.veldalio.radio.app.ui.bars.CustomCircularProgressIndicator
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMorePlace
import com.veldalio.radio.app.ui.podcast.component.ImageContainerMoreTypes
import com.veldalio.radio.app.ui.podcast.component.DownloadedItemIcon
import com.veldalio.radio.app.ui.podcast.component.DownloadedItemText
import com.veldalio.radio.app.ui.podcast.component.LoadingItemIcon
import com.veldalio.radio.app.ui.podcast.component.LoadingItemText
import com.veldalio.radio.app.ui.podcast.component.MarkAsCompletedText
import com.veldalio.radio.app.ui.podcast.component.MarkAsNotCompletedText
import com.veldalio.radio.app.ui.podcast.component.NavigateToEpisodeText
import com.veldalio.radio.app.ui.podcast.component.NavigateToPodcastText
import com.veldalio.radio.app.ui.podcast.component.NotDownloadedItemIcon
import com.veldalio.radio.app.ui.podcast.component.NotDownloadedItemText
import com.veldalio.radio.app.ui.podcast.component.ShareText
import com.veldalio.radio.app.ui.theme.purple
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.settings.podcast_manager.DownloadWorker
import com.veldalio.radio.settings.podcast_manager.PodcastEpisodeFileClearWorker
import org.koin.androidx.compose.koinViewModel

/**
 * Material Button showing buttonText, with a back arrow before the text when preIcon is set and a
 * forward arrow after it when postIcon is set. The text and both arrows use buttonTextColor. The
 * caller's modifier is applied to the button, wrapped to its content size, and is also the base
 * that each arrow's padding is added to. A null elevation is accepted by the parameter type and
 * handed straight to Button.
 */
@Composable
fun NavigationButton(
    buttonText: String,
    color: Color?,
    buttonTextColor: Color = Color.White,
    enabled: Boolean = true,
    modifier: Modifier,
    preIcon: Boolean = false,
    postIcon: Boolean = false,
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    onClick: () -> Unit
) {

    // A null color gives a transparent background, so only the label and arrows are painted.
    val backgroundColor = try {
        color ?: Color.Transparent
    }
    catch (_: Exception){
        Color.White
    }
    Button(
        onClick = onClick,
        modifier = modifier
            .wrapContentSize(),
        enabled = enabled,
        elevation = elevation,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor
        ),
    ) {
        if (preIcon)
            Icon(
                Icons.Default.ArrowBackIos,
                contentDescription = "Prev",
                modifier = modifier.padding(
                    end = 5.dp
                ),
                tint = buttonTextColor,
            )
        // The label gets a fresh Modifier rather than the caller's, so padding or sizing passed in
        // for the button does not reach the text.
        Text(
            text = buttonText,
            Modifier,
            color= buttonTextColor
        )
        if (postIcon)
            Icon(
                Icons.Default.ArrowForwardIos,
                contentDescription = "Next",
                modifier = modifier.padding(
                    start = 5.dp
                ),
                tint = buttonTextColor,
            )
    }
}

/**
 * Chooses an overflow menu by the kind of item. Episodes get EpisodeMoreMenu, with the download
 * flag and both navigation callbacks forwarded. Podcasts render nothing, so the podcast branch
 * takes up no space and offers no actions.
 */
@Composable
fun MoreButton(
    modifier: Modifier = Modifier,
    type : ImageContainerMoreTypes,
    isDownloaded: Boolean?,
    onNavigateToPodcast: () -> Unit = {},
    onNavigateToEpisode: () -> Unit = {},
){
    when(type){
        is ImageContainerMoreTypes.Episode -> EpisodeMoreMenu(type, modifier, isDownloaded, onNavigateToPodcast = onNavigateToPodcast, onNavigateToEpisode= onNavigateToEpisode)
        is ImageContainerMoreTypes.Podcast -> {}
    }
}


/**
 * Overflow menu for one episode. It offers download or delete according to WorkManager state and
 * isDownloaded, mark as completed or not completed, navigation depending on place, and share.
 */
@Composable
fun EpisodeMoreMenu(
    episodeType: ImageContainerMoreTypes.Episode,
    modifier: Modifier = Modifier,
    isDownloaded: Boolean?,
    onNavigateToPodcast: () -> Unit = {},
    onNavigateToEpisode: () -> Unit = {},
) {

    val episode = episodeType.episode
    val ctx = LocalContext.current
    val more = koinViewModel<EpisodeMoreMenuViewModel>()
    // Work is looked up by the unique name download-<episode id>, so only jobs enqueued under that
    // exact name are seen; a null id turns the name into download-null. observeAsState yields null
    // until the LiveData first emits, and each emission recomposes the menu.
    val workInfos by WorkManager.getInstance(ctx).getWorkInfosForUniqueWorkLiveData("download-${episode.id}").observeAsState()
    // Only the first work info carrying the downloading tag is used, and any other work under the
    // same name is ignored. The lookup reruns only when the observed list changes.
    val downloadingWork = remember(workInfos) {
        workInfos?.firstOrNull { it.tags.contains("downloading") }
    }
    // The menu shows LOADING only while the tagged work is RUNNING or ENQUEUED. Any other state,
    // or no work at all, falls back to isDownloaded, where null counts as not downloaded.
    val downloadState =
        if(downloadingWork?.state != WorkInfo.State.RUNNING && downloadingWork?.state != WorkInfo.State.ENQUEUED){
            if(isDownloaded == true) DownloadButtonState.DOWNLOADED else DownloadButtonState.NOT_DOWNLOADED
        }
        else{
            DownloadButtonState.LOADING
        }

    // rememberSaveable keeps the menu open or closed across configuration changes. Every entry
    // closes the menu when clicked, except the LOADING entry, whose empty onClick leaves it open.
    var rememberDropDown by rememberSaveable{ mutableStateOf(false) }
    Box(modifier=modifier, contentAlignment= Alignment.TopStart){
            IconButton(
                onClick = {rememberDropDown = true},
                modifier = Modifier
                    .semantics { contentDescription = "meny for ${episode.title}" }
            ) {
                // Reads the Int stored under the key Progress in the work's progress data. With no
                // tagged work, or with no such key, the ring gets 0. animateIntAsState then eases
                // between reported values: a jump from 20 to 60 is drawn as a short animation
                // rather than a snap, and it eases back down when the work disappears and the
                // target drops to 0.
                val circularProgress = downloadingWork?.progress?.getInt("Progress", 0) ?: 0
                val animatedProgress by animateIntAsState(
                    targetValue = circularProgress,
                    label = "progress for circle buttons"
                )
                // The indicator is given a no-op onPositionChange, so the ring only displays
                // progress. Taps are handled by the surrounding IconButton, which opens the menu.
                CustomCircularProgressIndicator(
                    modifier = Modifier
                        .size(40.dp)
                        .background(Color.Transparent),
                    progress = animatedProgress,
                    progressColor = purple,
                    trackColor = Color.Transparent,
                    strokeRatio = 0.06f,
                    icon = Icons.Default.MoreHoriz,
                    onPositionChange = {},
                )
            }

        DropdownMenu(
            expanded = rememberDropDown,
            onDismissRequest = { rememberDropDown = false }) {
            // Exactly one download-related entry appears, picked by downloadState. Each state's
            // text and icon composables also receive that state.
            when(downloadState){
                DownloadButtonState.NOT_DOWNLOADED -> {
                    // Enqueues the download. The entry changes to LOADING only if that work shows
                    // up under the observed unique name with the downloading tag and reports
                    // RUNNING or ENQUEUED.
                    DropdownMenuItem(
                        text = {
                            NotDownloadedItemText(downloadState)
                        },
                        onClick = {
                            DownloadWorker.enqueue(ctx, episode)
                            rememberDropDown = false
                        },
                        trailingIcon = {
                            NotDownloadedItemIcon(downloadState)
                        }
                    )
                }
                DownloadButtonState.DOWNLOADED -> {
                    // Removing the file goes through a worker keyed by episode.id. isDownloaded
                    // comes from the caller, so this entry keeps showing DOWNLOADED until the
                    // caller passes a different value.
                    DropdownMenuItem(
                            text = {
                                DownloadedItemText(downloadState)
                            },
                            onClick = {
                                PodcastEpisodeFileClearWorker.enqueue(
                                    ctx,
                                    episode.id
                                )
                                rememberDropDown = false
                            },
                        trailingIcon = {
                            DownloadedItemIcon(downloadState)
                        }
                    )
                }
                DownloadButtonState.LOADING -> {
                    // downloadingWork is never null here, because a null work gives a null state,
                    // which is neither RUNNING nor ENQUEUED and so cannot produce LOADING.
                    DropdownMenuItem(
                        text = {
                            LoadingItemText(downloadState,downloadingWork)
                        },
                        onClick = {
                        },
                        trailingIcon = {
                            LoadingItemIcon(downloadState)
                        }
                    )
                }
            }

            // Which completion entry appears depends on episodeType.completed as passed in at
            // composition. Nothing returned by the view model switches it directly.
            if(!episodeType.completed){
                DropdownMenuItem(
                    text = {
                        MarkAsCompletedText()
                    },
                    onClick = {
                        episode.id?.let {
                            // Both view model calls run only when the episode has an id. A null id
                            // just closes the menu without changing anything. progressAvailable is
                            // true whenever episodeType.progress.progress is non-null.
                            more.markedAsCompleted(episodeId = it, progressAvailable = episodeType.progress.progress != null)
                        }
                        rememberDropDown = false
                    },
                )
            }
            else{
                DropdownMenuItem(
                    text = {
                        MarkAsNotCompletedText()
                    },
                    onClick = {
                        episode.id?.let {
                            more.unMarkedCompleted(episodeId = it)
                        }
                        rememberDropDown = false
                    },
                )

            }
            // PodcastPlace adds only the episode entry, EpisodePlace adds only the podcast entry,
            // and BothPlace adds both. Any other place adds neither, leaving only the download,
            // completion and share entries.
            if(episodeType.place == ImageContainerMorePlace.PodcastPlace || episodeType.place == ImageContainerMorePlace.BothPlace){
                //navigate to Episode
                DropdownMenuItem(
                    text = {
                        NavigateToEpisodeText()
                    },
                    onClick = {
                        onNavigateToEpisode()
                        rememberDropDown = false
                    }
                )
            }
            if(episodeType.place == ImageContainerMorePlace.EpisodePlace || episodeType.place == ImageContainerMorePlace.BothPlace){
                //navigate to Podcast
                DropdownMenuItem(
                    text = {
                        NavigateToPodcastText()
                    },
                    onClick = {
                        onNavigateToPodcast()
                        rememberDropDown = false
                    }
                )
            }
            //share
            DropdownMenuItem(
                text = {
                    ShareText()
                },
                onClick = {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        episode.shareUrl
                    )
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Lyden av Norge"
                    )
                    intent.type = "text/plain"
                    val ic = Intent.createChooser(
                        intent,
                        episode.title
                    )
                    ContextCompat.startActivity(
                        ctx,
                        ic,
                        null
                    )
                    rememberDropDown = false
                }
            )

        }
    }
}

/**
 * Round play or pause control drawn over a progress ring. A click anywhere on the box passes the
 * current state to onClick unchanged, so the caller decides whether to start, pause or resume
 * playback.
 */
@Composable
fun CircularPlayButton(
    modifier: Modifier = Modifier,
    colors: CircularButtonColors = CircularPlayButtonDefault.buttonColors(),
    state: PlaybackState = PlaybackState(),
    progress: Int = 0,
    max: Int = 100,
    strokeWidth: Float = 0.06f,
    playing: Boolean = false,
    iconAlpha: Float =0.8F,
    onClick: (PlaybackState) -> Unit,
){
    Box(
        modifier= modifier
            .clickable {
                onClick(state)
            },
        contentAlignment= Alignment.TopStart,
    ){
        // Progress is capped at max before drawing: 130 with a max of 100 is drawn as 100. Values
        // below 0 pass through unchanged.
        val p =if(progress >= max) max else progress

        // state 2 is buffering
        if(!state.playWhenReady || playing || state.state != 2)
            // The ring is hidden only in one case: playWhenReady is true, playing is false and
            // state is 2, where the spinner below stands alone. The ring's own play icon appears
            // only when state is not 2 and playing is false.
            CustomCircularProgressIndicator(
                progress = p,
                strokeRatio = strokeWidth,
                progressColor = colors.progressColor,
                trackColor = colors.progressBackgroundColor,
                max = max,
                icon = if(state.state != 2 && !playing) Icons.Rounded.PlayArrow else null,
                onPositionChange = { },
            )

        // State 2 always shows the spinner in contentColor, at 38 dp and at iconAlpha, whatever
        // playing says.
        if(state.state == 2){
            CircularProgressIndicator(
                modifier = Modifier
                    .zIndex(8f)
                    .align(Alignment.Center)
                    .alpha(iconAlpha)
                    .size(38.dp),
                color = colors.contentColor
            )

        }
        else{
            // Outside state 2 the centred icon checks playWhenReady first. It shows play when
            // playWhenReady is false, pause when it is true and playing is true, and no centred
            // icon when it is true but playing is false.
            if(!state.playWhenReady){
                Icon(
                    imageVector = Icons.Rounded.PlayArrow,
                    contentDescription = "avspillingspil",
                    modifier = Modifier
                        .zIndex(8f)
                        .align(Alignment.Center)
                        .alpha(iconAlpha)
                        .size(48.dp),
                    tint = colors.contentColor,
                )
            }
            else if(playing) {
                Icon(
                    imageVector = Icons.Rounded.Pause,
                    contentDescription = "avspillingspil",
                    modifier = Modifier
                        .zIndex(8f)
                        .align(Alignment.Center)
                        .alpha(iconAlpha)
                        .size(48.dp),
                    tint = colors.contentColor,
                )
            }
        }
    }
}


/**
 * Plain play or pause control with no progress ring. The box and each inner IconButton all call
 * onClick with the same state, which may be null, so the caller must handle a missing state. A
 * null state always shows the play icon.
 */
@Composable
fun NormalPlayableButton(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    state: PlaybackState?,
    onClick: (PlaybackState?) -> Unit,
){
    Box(
        modifier= modifier
            .clickable {
                onClick(
                    state
                )
            },
        contentAlignment= Alignment.TopStart,
    ){
        // state 3 is ready, state 2 is buffering
        if(state != null && state.state == 3 && state.playWhenReady){
            // Pause appears only when state is 3 and playWhenReady is true. State 3 with
            // playWhenReady false falls through to the checks below.
            IconButton(
                onClick = { onClick(state) },
                modifier = Modifier.align(Alignment.Center)
            ) {
                Icon(
                    imageVector = Icons.Rounded.Pause,
                    contentDescription = "pause episode",
                    modifier = Modifier
                        .size(48.dp),
                    tint = color,
                )
            }
        }
        else{
            // State 2 shows the spinner regardless of playWhenReady. The spinner has no click
            // handler of its own, so taps on it reach the box's clickable.
            if(state != null && state.state == 2){
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(38.dp),
                    color = color
                )

            }
            else{
                // Play icon for a null state and for every state that is neither paused-eligible 3
                // nor 2. For example, state 3 with playWhenReady false lands here.
                IconButton(
                    onClick = { onClick(state)},
                    modifier = Modifier.align(Alignment.Center)
                ) {
                    NormalPlayableButtonIcon(color)
                }
            }
        }
    }
}

/**
 * Play icon drawn inside NormalPlayableButton's IconButton when the state is neither ready-and-playing
 * nor buffering.
 */
@Composable
fun NormalPlayableButtonIcon(color: Color) {
    // The content description is fixed, so screen readers hear the same play label for every
    // episode.
    Icon(
        imageVector = Icons.Rounded.PlayArrow,
        contentDescription = "play episode",
        modifier = Modifier
            .size(48.dp),
        tint = color,
    )
}
