/*
 * Shows podcast cards, each a square cover image above a bold title of at most two lines, and
 * horizontal rows of these cards built from either a plain list or a paged source. Each row
 * measures its own width to pick 2, 3 or 4 cards per screen and passes that count to
 * episodeBoxCalculation to set each card's width. Cards are spaced by 20 dp spacers. A show-more
 * placeholder follows the cards once there are ten or more, and an empty row shows a single
 * placeholder instead. Card taps call onNavigate with that podcast, and show-more calls
 * onNavigateToList with the row's type.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.settings.podcast_manager.DownloadPodcastManager

@Composable
fun PodcastBox(
    modifier: Modifier = Modifier,
    title: String?,
    imageUrl: String?,
    podcastManager: DownloadPodcastManager?,
    onClick: () -> Unit = {}
) {
    // The click handler sits on the whole column, so tapping either the image or the title fires
    // onClick.
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null imageUrl is passed on as an empty string, and the title is reused as the image's
        // content description.
        ImageContainer(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f), // Sets the height to be equal to the width
            url = imageUrl.orEmpty(),
            height = 400,
            contentDescription = title,
            scale = ContentScale.FillWidth,
            moreEnabled = null,
        )
        // A null title shows as empty text. Longer titles are cut to two lines and end with an
        // ellipsis.
        Text(
            text = title ?: "",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

@Composable
fun PodcastBoxLazyRow(
    podcasts: List<Podcast>,
    type: PodcastPlaceHolderType,
    podcastManager: DownloadPodcastManager?,
    onNavigateToList: (PodcastPlaceHolderType) -> Unit,
    onNavigate: (Podcast) -> Unit = {}
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // The tests are strict: a width of exactly 500 dp still gives 2 cards, 600 dp gives 3 and
        // 1200 dp gives 4.
        var amountOfPodcast = 2
        if (maxWidth > 500.dp) {
            amountOfPodcast = 3
            if (maxWidth > 1000.dp) {
                amountOfPodcast = 4
            }
        }
        LazyRow(modifier = Modifier.fillMaxWidth()) {
            if (podcasts.isNotEmpty()) {
                items(podcasts.size) { index ->
                    if (index == 0) {
                        // Only the first item gets this leading spacer, so the row starts 20 dp
                        // in. The spacer after each card then gives both the gaps between cards
                        // and the inset at the end.
                        Spacer(modifier = Modifier.width(20.dp))
                    }
                    val podcast = podcasts[index]
                    PodcastBox(
                        modifier = Modifier
                            .width(episodeBoxCalculation(maxWidth, amountOfPodcast)),
                        imageUrl = podcast.imageUrl,
                        title = podcast.title,
                        podcastManager = podcastManager,
                        onClick = { onNavigate(podcast) }
                    )
                    Spacer(modifier = Modifier.width(20.dp))
                }
                // With 9 podcasts no show-more item is added, and with 10 it is. Its click
                // forwards the row's own type rather than SHOW_MORE.
                if (podcasts.size >= 10) {
                    item {
                        PodcastPlaceHolder(
                            type = PodcastPlaceHolderType.SHOW_MORE,
                            boxSize = maxWidth,
                            episodeCount = amountOfPodcast,
                            message = PodcastPlaceHolderType.SHOW_MORE.emptyMsg,
                            onClick = {
                                onNavigateToList(type)
                            }
                        )
                        Spacer(modifier = Modifier.width(20.dp))
                    }
                }
            } else {
                // When the list is empty, the row holds just one item: a placeholder for this
                // row's type, with no click handler given.
                item {
                    Spacer(modifier = Modifier.width(20.dp))
                    PodcastPlaceHolder(
                        type = type,
                        boxSize = maxWidth,
                        episodeCount = amountOfPodcast,
                        message = type.emptyMsg
                    )
                }
            }
        }
    }
}

/**
 * This version draws from a paged source, and the rest of the layout matches the list version
 * above.
 */
@Composable
fun PodcastBoxLazyRow(
    podcasts: LazyPagingItems<Podcast>,
    type: PodcastPlaceHolderType,
    podcastManager: DownloadPodcastManager?,
    onNavigateToList: (PodcastPlaceHolderType) -> Unit,
    onNavigate: (Podcast) -> Unit = {},
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        var amountOfPodcast = 2
        if (maxWidth > 500.dp) {
            amountOfPodcast = 3
            if (maxWidth > 1000.dp) {
                amountOfPodcast = 4
            }
        }
        LazyRow(modifier = Modifier.fillMaxWidth()) {
            if (podcasts.itemCount > 0) {
                // The key joins the podcast id and its hash code. It is built through itemKey,
                // which works from the paged source rather than the index alone.
                items(
                    count = podcasts.itemCount,
                    key = podcasts.itemKey { "${it.id}_${it.hashCode()}" }
                ) { index ->
                    if (index == 0) {
                        Spacer(modifier = Modifier.width(20.dp))
                    }
                    // Reading an index from LazyPagingItems can also start loading of nearby
                    // pages. Until that slot is loaded the value is null, and then no card is
                    // drawn; at index 0 only the leading spacer appears.
                    val podcast = podcasts[index]
                    if (podcast != null) {
                        PodcastBox(
                            modifier = Modifier
                                .width(episodeBoxCalculation(maxWidth, amountOfPodcast)),
                            imageUrl = podcast.imageUrl,
                            title = podcast.title,
                            podcastManager = podcastManager,
                            onClick = { onNavigate(podcast) }
                        )
                        Spacer(modifier = Modifier.width(20.dp))
                    }
                }

                // The threshold counts itemCount, which includes slots that are not loaded yet, so
                // show-more can appear before all ten podcasts are available.
                if (podcasts.itemCount >= 10) {
                    item {
                        PodcastPlaceHolder(
                            type = PodcastPlaceHolderType.SHOW_MORE,
                            boxSize = maxWidth,
                            episodeCount = amountOfPodcast,
                            message = PodcastPlaceHolderType.SHOW_MORE.emptyMsg,
                            onClick = {
                                onNavigateToList(type)
                            },
                        )
                        Spacer(modifier = Modifier.width(20.dp))
                    }
                }
            } else {
                // This branch is taken when itemCount is 0, for example before the first page
                // arrives, and it shows the same empty-state placeholder as the list version.
                item {
                    Spacer(modifier = Modifier.width(20.dp))
                    PodcastPlaceHolder(
                        type = type,
                        boxSize = maxWidth,
                        episodeCount = amountOfPodcast,
                        message = type.emptyMsg
                    )
                }
            }
        }
    }
}
