/*
 * Renders podcast episodes as cards with square artwork and lays them out in horizontally
 * scrolling rows sized from the measured width. EpisodeBox draws one card: an ImageContainer whose
 * label, progress and maximum come from the shared time helpers, then the publish date, podcast
 * title and episode title. The two EpisodeBoxLazyRow overloads take either Episode items or
 * EpisodePlayed entries and choose a count of 2, 3 or 4 from maxWidth. For each card they derive
 * the played flag, progress and playing flag from lastPlayedElement, nowPlaying and the progress
 * maps before calling EpisodeBox. episodeBoxCalculation turns that width and count into one card
 * side, which sizes the View all tile and the empty-list placeholder and is passed to
 * episodeModifier as well; taps leave through the onPlayback, onNavigate, onNavigateToPodcast and
 * onNavigateToList callbacks.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import com.veldalio.radio.app.ui.ext.nonScaledSp
import com.veldalio.radio.app.ui.podcast.combineToCurrentDuration
import com.veldalio.radio.app.ui.podcast.combineToCurrentProgress
import com.veldalio.radio.app.ui.podcast.convertCurrentTimeToText
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.player.model.EpisodePlayed

/**
 * Box showing a single episode: artwork with progress, publish date, podcast title and episode title.
 *
 **/
@Composable
fun EpisodeBox(
    modifier: Modifier = Modifier,
    episode: Episode,
    state: PlaybackState = PlaybackState(),
    isPlayed: Boolean?,
    episodeProgress: PodcastProgress,
    isPlaying: Boolean,
    currentPosition: PlaybackState,
    onPlaybackStateChange: (PlaybackState) -> Unit = {},
    onNavigateToPodcast: (podcastId: Int) -> Unit,
    onClick: () -> Unit = {},
) {

    // The whole column is clickable; a tap on the artwork goes to ImageContainer, which reports
    // the playback state through onPlaybackStateChange.
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .semantics { testTag = "TagPodcastEpisodeBox" },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The width fills the column and aspectRatio(1f) sets the height equal to it, so the
        // artwork stays square at whatever width the caller's modifier gives the column.
        val imageModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)

        // All three time helpers get the same episodeKey, "episode-<id>", and the duration converted
        // from seconds to milliseconds. A null duration becomes 0; for example, 1800 becomes
        // 1,800,000. Progress and duration are truncated with toInt. The profile click navigates
        // only when podcastId is non-null.
        ImageContainer(
            modifier = imageModifier,
            url = episode.imageUrl ?: "",
            height = 400,
            contentDescription = episode.title,
            scale = ContentScale.FillWidth,
            label = convertCurrentTimeToText(
                episodeKey = "episode-${episode.id}",
                duration = (episode.duration?.toLong() ?: 0).times(1000),
                currentPosition = currentPosition,
                completed = isPlaying,
                progress = episodeProgress,
                state = state,
                false,
            ),
            progress = combineToCurrentProgress(
                episodeKey = "episode-${episode.id}",
                duration = (episode.duration?.toLong()
                    ?: 0).times(1000),
                currentPosition = currentPosition,
                completed = isPlaying,
                progress = episodeProgress,
                state = state,
            ).toInt(),
            maxProgress = combineToCurrentDuration(
                episodeKey = "episode-${episode.id}",
                duration = (episode.duration?.toLong()
                    ?: 0).times(1000),
                currentPosition = currentPosition,
                state = state
            ).toInt(),
            moreTypes = ImageContainerMoreTypes.Episode(
                episode,
                place = ImageContainerMorePlace.BothPlace,
                progress = episodeProgress,
                completed = isPlaying
            ),
            showPlayButton = true,
            state = state,
            moreEnabled = isPlayed,
            onMoreClick = {
                episode.podcastId?.let { podcastId ->
                    onNavigateToPodcast(podcastId)
                }
            },
            onPlayClick = onPlaybackStateChange,
        )

        // This is the first of three text lines under the artwork. A null date shows as empty
        // text, and its size uses the project's nonScaledSp extension while both titles below use
        // plain sp.
        Text(
            text = episode.publishedDateFriendly ?: "",
            color = PodcastEpisodeSectionConstants.COLOR_GREYED_OUT,
            fontSize = 14.nonScaledSp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The podcast title is bold on a single line at the same 16sp as the episode title below,
        // so weight alone sets the two apart; a null title shows as empty text.
        Text(
            text = episode.podcastTitle ?: "",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // The episode title may wrap to a second line before the ellipsis cuts it, so a card's
        // height varies between one and two title lines.
        Text(
            text = episode.title ?: "",
            color = Color.Black,
            fontSize = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

    }
}

/**
 * Horizontal row of episode boxes, with a "View all" button when there are more episodes.
 *
 **/
@Composable
fun EpisodeBoxLazyRow(
    episode: List<Episode>,
    state: PlaybackState = PlaybackState(),
    type: PodcastPlaceHolderType,
    lastPlayedElement: PlayableMetadata?,
    appRepository: AppRepository?,
    moreEpisodes: Boolean,
    nowPlaying: MediaItem?,
    currentPosition: PlaybackState,
    episodeProgress: Map<Int, PodcastProgress>,
    episodeCompleted: Map<Int, PodcastProgress>,
    onNavigate: (episode: Episode) -> Unit = {},
    onNavigateToPodcast: (podcastId: Int) -> Unit = {},
    onNavigateToList: (type: PodcastPlaceHolderType) -> Unit = {},
    onPlayback: (id: Int, state: PlaybackState) -> Unit
) {


    // BoxWithConstraints exposes the incoming maxWidth, and every size in this row is derived from
    // it, so a width change recomposes the row with new sizes.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // The number of cards follows width breakpoints: 360dp gives 2, 700dp gives 3 and 1200dp
        // gives 4, while exactly 500dp still counts as 2 and exactly 1000dp as 3.
        val episodeAmount = when {
            this.maxWidth <= 500.dp -> 2
            this.maxWidth <= 1000.dp -> 3
            else -> 4
        }


        // Items are spaced 20dp apart, the same 20 that episodeBoxCalculation subtracts per gap;
        // the EpisodePlayed overload below has no such spacing.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(),
            horizontalArrangement = Arrangement.spacedBy(
                space = 20.dp
            )
        ) {

            // An empty list shows only the placeholder item. A non-empty one shows the cards, then
            // an optional View all tile, then a trailing spacer, in that order.
            if (episode.isNotEmpty()) {
                // The index is ignored. isNotNow compares episodeId.hashCode() with item.id: an
                // Int's hash code is its own value and a null's is 0, so when lastPlayedElement is
                // null or not an EpisodePlayableMetadata, an item whose id is 0 is treated as the
                // current one. onPlaybackStateChange forwards only when item.id is non-null, so a
                // card without an id never reaches onPlayback.
                itemsIndexed(episode) { _, item ->
                    val isNotNow = (lastPlayedElement as? EpisodePlayableMetadata)?.episodeId.hashCode() != item.id
                    // The current element is never marked as played; every other item shows
                    // whether it is in episodeCompleted.
                    val condition = if (isNotNow) episodeCompleted.entries.any { it.key == item.id } else false
                    // isPlaying is true only when lastPlayedElement is the media now playing and
                    // its episodeId equals this item's id. A missing progress entry falls back to
                    // a default PodcastProgress(). The duration gets the ×1000 scaling from
                    // seconds to milliseconds.
                    EpisodeBox(
                        modifier = episodeModifier(episode = item,
                            appRepository = appRepository,
                            boxWithConstraintsScope = this@BoxWithConstraints,
                            episodeBoxSize = episodeAmount,
                            duration = (item.duration?.toLong() ?: 0).times(1000),
                            lastPlayedElement = lastPlayedElement,
                            nowPlaying = nowPlaying,
                            state = state,
                            episodeProgress = episodeProgress,
                            episodeCompleted = episodeCompleted,
                            onPlayback = onPlayback,
                            onNavigateToPodcast = onNavigateToPodcast,
                            onNavigate = onNavigate),
                        episode = item,
                        state = state,
                        isPlayed = condition,
                        episodeProgress = episodeProgress.getOrDefault(item.id,
                            PodcastProgress()),
                        isPlaying = lastPlayedElement != null && nowPlaying?.mediaId == lastPlayedElement.mediaId && (lastPlayedElement as? EpisodePlayableMetadata)?.episodeId == item.id,
                        currentPosition = currentPosition,
                        onPlaybackStateChange = { item.id?.let { id -> onPlayback(id, it) } },
                        onNavigateToPodcast = PodcastNavigationCallback(onNavigateToPodcast),
                        onClick = EpisodeNavigationCallback(onNavigate, item),
                    )
                }
                // The View all tile appears when the list holds more than 10 episodes or the
                // caller sets moreEpisodes. Eleven episodes show it whatever the flag says, while
                // exactly 10 show it only if moreEpisodes is true.
                if (episode.size > 10 || moreEpisodes) {
                    // Tapping the tile sends this row's own type to onNavigateToList, so the
                    // caller decides which full list to open.
                    item {
                        // The tile's outer height is one card side from episodeBoxCalculation, and
                        // CenterStart keeps its content at the start and centred vertically.
                        Box(contentAlignment = Alignment.CenterStart,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(episodeBoxCalculation(maxWidth = this@BoxWithConstraints.maxWidth,
                                    episodeAmount = episodeAmount,
                                ))) {

                            // The Row places a 20dp spacer before the button, so the tile starts
                            // 20dp further in than the spacedBy gap alone would put it.
                            Row(

                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // Only the 20dp width of this spacer creates the gap; its height
                                // is one side minus 20dp, the same as the button's.
                                Spacer(modifier = Modifier
                                    .height(
                                        height = Dp(episodeBoxCalculation(
                                            maxWidth = this@BoxWithConstraints.maxWidth,
                                            episodeAmount = episodeAmount
                                        ).value - 20)
                                    )
                                    .width(width = 20.dp))
                                // The button is square with a side of one card side minus 20dp.
                                // For maxWidth 400dp and 2 cards, the side is 161.9dp, so the
                                // button is 141.9dp each way, and spacer plus button fill exactly
                                // one card side.
                                Button(
                                    modifier = Modifier
                                        .width(
                                            width = Dp(episodeBoxCalculation(
                                                maxWidth = this@BoxWithConstraints.maxWidth,
                                                episodeAmount = episodeAmount
                                            ).value - 20)
                                        )
                                        .height(
                                            height = Dp(episodeBoxCalculation(
                                                maxWidth = this@BoxWithConstraints.maxWidth,
                                                episodeAmount = episodeAmount
                                            ).value - 20)
                                        ),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color.LightGray,
                                        contentColor = Color.Black
                                    ),
                                    onClick = { onNavigateToList(type) }) {
                                    // The label is padded by 10dp and centred across the button's
                                    // width, using the same nonScaledSp sizing as the date text.
                                    Text(text = "View all",
                                        modifier = Modifier
                                            .padding(10.dp)
                                            .fillMaxWidth(),
                                        color = Color.Black,
                                        textAlign = TextAlign.Center,
                                        fontSize = 14.nonScaledSp,
                                        fontWeight = FontWeight.Bold)
                                }
                            }


                        }
                    }
                }
                // This is a trailing 20dp spacer. Together with the 20dp spacedBy gap before it,
                // the row ends 40dp after its last card or tile.
                item {
                    Spacer(Modifier.width(20.dp))
                }
            } else {
                // The placeholder replaces all cards when the list is empty. No View all tile is
                // added in this branch, even when moreEpisodes is set.
                item {
                    // The outer height is one card side, the same as the View all tile's box.
                    Box(contentAlignment = Alignment.CenterStart,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(episodeBoxCalculation(maxWidth = this@BoxWithConstraints.maxWidth,
                                episodeAmount = episodeAmount,
                            ))) {

                        Row(

                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // The message box is as wide as episodeAmount card sides without their
                            // gaps and one side minus 20dp high; for 400dp and 2 cards that comes
                            // to 323.8dp by 141.9dp.
                            Box(modifier = Modifier
                                .height(
                                    height = Dp(episodeBoxCalculation(
                                        maxWidth = this@BoxWithConstraints.maxWidth,
                                        episodeAmount = episodeAmount,
                                    ).value - 20)
                                )
                                .width(width = Dp(episodeBoxCalculation(
                                    maxWidth = this@BoxWithConstraints.maxWidth,
                                    episodeAmount = episodeAmount,
                                ).value * episodeAmount.toFloat()))) {

                                // The string template reads type through its toString, so the
                                // wording depends on how PodcastPlaceHolderType prints.
                                Text(text = "$type has no episodes",
                                    modifier = Modifier.fillMaxSize(),
                                    color = Color.Black,
                                    textAlign = TextAlign.Center,
                                    fontSize = 14.nonScaledSp,
                                    fontWeight = FontWeight.Bold)

                            }
                        }
                    }
                }
            }

        }
    }
}
/**
 * This overload handles EpisodePlayed entries, and the list may be null. It keeps the breakpoints,
 * View all rule and placeholder of the Episode version. It adds no spacing between cards and no
 * trailing spacer, passes each entry's lastPlayed as progress, and wraps the callbacks with
 * EpisodeBoxLazyRowNavigatePodcastLambda and EpisodeBoxLazyRowOpenEpisodeLambda; onPlayback
 * defaults to a no-op.
 */
@Composable
fun EpisodeBoxLazyRow(
    episodePlayed: List<EpisodePlayed>?,
    state: PlaybackState = PlaybackState(),
    type: PodcastPlaceHolderType,
    lastPlayedElement: PlayableMetadata?,
    appRepository: AppRepository?,
    moreEpisodes: Boolean,
    title: String = "",
    nowPlaying: MediaItem?,
    currentPosition: PlaybackState,
    episodeProgress: Map<Int, PodcastProgress>,
    episodeCompleted: Map<Int, PodcastProgress>,
    onNavigate: (episode: Episode) -> Unit = {},
    onNavigateToPodcast: (podcastId: Int) -> Unit = {},
    onNavigateToList: (type: PodcastPlaceHolderType) -> Unit = {},
    onPlayback: (id: Int, state: PlaybackState) -> Unit = { _, _ -> },
) {


    // This state is created above BoxWithConstraints, so it is remembered in this function's own
    // composition rather than inside the width-dependent content, and it is handed to LazyRow.
    val scrollState = rememberLazyListState()

    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // The breakpoints match the Episode overload: at most 500dp gives 2, at most 1000dp gives
        // 3, and anything wider gives 4.
        val episodeAmount = when {
            this.maxWidth <= 500.dp -> 2
            this.maxWidth <= 1000.dp -> 3
            else -> 4
        }

        // With no horizontalArrangement the items sit next to each other, although
        // episodeBoxCalculation still subtracts 20dp per gap when it sizes the tile and
        // placeholder.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = scrollState,
            contentPadding = PaddingValues(),
        ) {
            // isNullOrEmpty treats a null list as empty, and in the non-empty branch the compiler
            // smart-casts episodePlayed to a non-null list for itemsIndexed and size.
            if (!episodePlayed.isNullOrEmpty()) {
                itemsIndexed(episodePlayed) { _, item ->
                    val isNotNow = (lastPlayedElement as? EpisodePlayableMetadata)?.episodeId.hashCode() != item.episode.id
                    // This uses the same played rule as the Episode overload. With
                    // episodeCompleted keys {3, 7} and a last played episode id of 5, id 7 gives
                    // true, id 4 gives false, and id 5 gives false because it is current; the
                    // map's values are never read.
                    val condition = if (isNotNow) episodeCompleted.entries.any { it.key == item.episode.id } else false


                    // A null episode is replaced with Episode(null). isPlaying is always true
                    // here, whatever lastPlayedElement holds. Progress comes from the row's own
                    // lastPlayed entry rather than the episodeProgress map.
                    EpisodeBox(
                        modifier = episodeModifier(episode = item.episode,
                            appRepository = appRepository,
                            boxWithConstraintsScope = this@BoxWithConstraints,
                            episodeBoxSize = episodeAmount,
                            duration = (item.episode.duration?.toLong() ?: 0).times(1000),
                            lastPlayedElement = lastPlayedElement,
                            nowPlaying = nowPlaying,
                            state = state,
                            episodeProgress = episodeProgress,
                            episodeCompleted = episodeCompleted,
                            onPlayback = onPlayback,
                            onNavigateToPodcast = onNavigateToPodcast,
                            onNavigate = onNavigate),

                        episode = item.episode ?: Episode(null),
                        isPlayed = condition,
                        state = state,
                        episodeProgress = item.lastPlayed,
                        isPlaying = true,
                        currentPosition = currentPosition,
                        onPlaybackStateChange = { item.episode.id?.let { id -> onPlayback(id, it) } },
                        onNavigateToPodcast = EpisodeBoxLazyRowNavigatePodcastLambda(onNavigateToPodcast),
                        onClick = EpisodeBoxLazyRowOpenEpisodeLambda(onNavigate, item),
                    )
                }
                // The threshold is the same as above, more than 10 entries or moreEpisodes, but
                // this overload has no trailing spacer after the tile.
                if (episodePlayed.size > 10 || moreEpisodes) {
                    item {
                        // The tile geometry matches the Episode overload: an outer height of one
                        // card side, a 20dp lead-in spacer, and a square button one side minus
                        // 20dp.
                        Box(contentAlignment = Alignment.CenterStart,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(episodeBoxCalculation(maxWidth = this@BoxWithConstraints.maxWidth,
                                    episodeAmount = episodeAmount,
                                ))) {

                            Row(

                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Spacer(modifier = Modifier
                                    .height(
                                        height = Dp(episodeBoxCalculation(
                                            maxWidth = this@BoxWithConstraints.maxWidth,
                                            episodeAmount = episodeAmount,
                                        ).value - 20)
                                    )
                                    .width(width = 20.dp))
                                // onNavigateToList defaults to a no-op in this overload, so the
                                // button does nothing unless the caller passes a handler.
                                Button(
                                    modifier = Modifier
                                        .width(
                                            width = Dp(episodeBoxCalculation(
                                                maxWidth = this@BoxWithConstraints.maxWidth,
                                                episodeAmount = episodeAmount,
                                            ).value - 20)
                                        )
                                        .height(
                                            height = Dp(episodeBoxCalculation(
                                                maxWidth = this@BoxWithConstraints.maxWidth,
                                                episodeAmount = episodeAmount,
                                            ).value - 20)
                                        ),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = Color.LightGray,
                                        contentColor = Color.Black
                                    ),
                                    onClick = { onNavigateToList(type) }) {
                                    Text(text = "View all",
                                        modifier = Modifier
                                            .padding(10.dp)
                                            .fillMaxWidth(),
                                        color = Color.Black,
                                        textAlign = TextAlign.Center,
                                        fontSize = 14.nonScaledSp,
                                        fontWeight = FontWeight.Bold)
                                }
                            }


                        }
                    }
                }
            } else {
                // This placeholder is used for a null or empty list and has the same size and
                // message as the one in the Episode overload.
                item {
                    Box(contentAlignment = Alignment.CenterStart,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(episodeBoxCalculation(maxWidth = this@BoxWithConstraints.maxWidth,
                                episodeAmount = episodeAmount,
                            ))) {

                        Row(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Box(modifier = Modifier
                                .height(
                                    height = Dp(episodeBoxCalculation(
                                        maxWidth = this@BoxWithConstraints.maxWidth,
                                        episodeAmount = episodeAmount,
                                    ).value - 20)
                                )
                                .width(width = Dp(episodeBoxCalculation(
                                    maxWidth = this@BoxWithConstraints.maxWidth,
                                    episodeAmount = episodeAmount,
                                ).value * episodeAmount.toFloat()))) {

                                Text(text = "$type has no episodes",
                                    modifier = Modifier.fillMaxSize(),
                                    color = Color.Black,
                                    textAlign = TextAlign.Center,
                                    fontSize = 14.nonScaledSp,
                                    fontWeight = FontWeight.Bold)

                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Width of one episode box so that [episodeAmount] boxes and their 20dp gaps fit into [maxWidth].
 */
fun episodeBoxCalculation(maxWidth: Dp, episodeAmount: Int): Dp {
    // The available width is maxWidth minus n+1 gaps of 20dp, divided by n + 0.1 rather than n.
    // For 400dp and 2 that gives (400 - 60) / 2.1 = 161.9dp, and for 800dp and 3 it gives (800 -
    // 80) / 3.1 = 232.3dp. Because the divisor is 0.1 larger, n sides plus n+1 gaps total less
    // than maxWidth: 2 × 161.9 + 60 = 383.8dp. A maxWidth of 20(n+1)dp or less yields zero or a
    // negative Dp.
    return Dp(((maxWidth.value - (episodeAmount + 1) * 20).div((episodeAmount + 0.1))).toFloat())
}


@Preview
@Composable
fun TestEpisodeBox() {
}
