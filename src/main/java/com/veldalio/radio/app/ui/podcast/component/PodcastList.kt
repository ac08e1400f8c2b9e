/*
 * Shows podcasts either as a horizontal row or as a vertical grid whose column count depends on
 * width, for both plain lists and paged data. Each public PodcastList overload picks a layout from
 * its orientation: horizontal hands the podcasts and download manager to PodcastBoxLazyRow, and
 * vertical goes to a matching private VerticalPodcastList. The grid passes the caller's padding
 * into each PodcastItem. Every layout reports a tapped Podcast back through onClick.
 * PodcastListBox adds a title and an optional description above a horizontal list.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.veldalio.radio.app.ui.podcast.PodcastItem
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.settings.podcast_manager.DownloadPodcastManager

/**
 * Plain-list entry point. modifier, values and state reach only the vertical grid, while manager
 * and onAllCategoryClick reach only the horizontal row, so each is ignored in the other
 * orientation.
 */
@Composable
fun PodcastList(
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.Horizontal,
    podcasts: List<Podcast>,
    values: PaddingValues = PaddingValues(),
    manager: DownloadPodcastManager?,
    state: LazyGridState? = null,
    onAllCategoryClick: () -> Unit = {},
    onClick: (Podcast) -> Unit
) {
    when (orientation) {
        Orientation.Horizontal -> {
            // The row always uses the EXPLORING placeholder type, and its see-all callback is
            // wired to onAllCategoryClick.
            PodcastBoxLazyRow(
                podcasts = podcasts,
                type = PodcastPlaceHolderType.EXPLORING,
                podcastManager = manager,
                onNavigateToList = { onAllCategoryClick() }, onNavigate = onClick
            )
        }

        Orientation.Vertical -> {
            VerticalPodcastList(
                modifier = modifier,
                podcasts = podcasts,
                state = state,
                padding = values,
                onClick = { podcast -> onClick(podcast) }
            )
        }
    }


}

/**
 * Paged counterpart of the overload above, with the same routing by orientation, for
 * LazyPagingItems.
 */
@Composable
fun PodcastList(
    modifier: Modifier = Modifier,
    orientation: Orientation = Orientation.Horizontal,
    podcasts: LazyPagingItems<Podcast>,
    values: PaddingValues = PaddingValues(),
    manager: DownloadPodcastManager?,
    state: LazyGridState? = null,
    onAllCategoryClick: () -> Unit = {},
    onClick: (Podcast) -> Unit
) {

    when (orientation) {
        Orientation.Horizontal -> {
            PodcastBoxLazyRow(
                podcasts = podcasts,
                type = PodcastPlaceHolderType.EXPLORING,
                podcastManager = manager,
                onNavigateToList = { onAllCategoryClick() }, onNavigate = onClick
            )
        }

        Orientation.Vertical -> {
            VerticalPodcastList(
                modifier = modifier,
                podcasts = podcasts,
                state = state,
                padding = values,
                onClick = onClick
            )
        }
    }
}

/**
 * Sets the column count from the width it is given, with inclusive thresholds: 500dp gives 2
 * columns, 600dp gives 3, 1000dp gives 3 and 1200dp gives 4.
 */
@Composable
private fun VerticalPodcastList(
    modifier: Modifier = Modifier,
    podcasts: List<Podcast>,
    state: LazyGridState? = null,
    padding: PaddingValues,
    onClick: (Podcast) -> Unit
) {


    BoxWithConstraints(modifier = modifier) {

        val breakPoint1 = 500.dp
        val breakPoint2 = 1000.dp
        val extraLarge = 4

        val gridCells = when {
            maxWidth <= breakPoint1 -> 2
            maxWidth <= breakPoint2 -> 3
            else -> extraLarge
        }

        // If the caller passes no state, a remembered grid state is created here, so scrolling
        // survives recomposition but the caller cannot read or control it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(count = gridCells),
            modifier = Modifier.fillMaxSize(),
            state = state ?: rememberLazyGridState()
        ) {


            // An empty list still produces one empty grid item rather than no items.
            if (podcasts.isNotEmpty()) {
                items(
                    items = podcasts,
                ) {
                    // Appends a fixed height of 320 and a 1x1 aspect-ratio query to the podcast's
                    // image URL.
                    val imageUrl = "${it.imageUrl}?h=320&ar=1x1"
                    // A null title becomes an empty string, so PodcastItem always receives a
                    // String.
                    val title = it.title ?: ""

                    PodcastItem(
                        imageUrl = imageUrl,
                        title = title,
                        padding = padding,
                        onClick = {
                            onClick(it)
                        }
                    )

                }
            } else {
                item {
                }
            }


        }
    }


}

/**
 * Paged grid with the same column thresholds and state fallback as the list version above, reading
 * items by index from LazyPagingItems.
 */
@Composable
private fun VerticalPodcastList(
    modifier: Modifier = Modifier,
    podcasts: LazyPagingItems<Podcast>,
    state: LazyGridState? = null,
    padding: PaddingValues,
    onClick: (Podcast) -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        val breakPoint1 = 500.dp
        val breakPoint2 = 1000.dp
        val extraLarge = 4

        val gridCells = when {
            maxWidth <= breakPoint1 -> 2
            maxWidth <= breakPoint2 -> 3
            else -> extraLarge
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(count = gridCells),
            modifier = Modifier.fillMaxSize(),
            state = state ?: rememberLazyGridState()
        ) {
            if (podcasts.itemCount > 0) {
                // Each key joins the podcast id with its hashCode, so two loaded entries with the
                // same id but different hash codes still get distinct keys.
                items(
                    count = podcasts.itemCount,
                    key = podcasts.itemKey { "${it.id}_${it.hashCode()}" },
                    contentType = podcasts.itemContentType { it }
                ) { index ->
                    val podcast = podcasts[index]
                    // Reading by index also tells Paging which position is in view; a null result
                    // is a slot not yet loaded, and that cell is left empty.
                    if (podcast != null) {
                        val imageUrl = "${podcast.imageUrl}?h=320&ar=1x1"
                        val title = podcast.title ?: ""
                        PodcastItem(
                            imageUrl = imageUrl,
                            title = title,
                            padding = padding,
                            onClick = {
                                onClick(podcast)
                            }
                        )
                    }
                }
            } else {
                item {
                }
            }
        }
    }
}


/**
 * A section with a header: a bold title, an optional grey description, then a horizontal
 * PodcastList. It defaults to 20dp of horizontal padding.
 */
@Composable
fun PodcastListBox(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    podcasts: List<Podcast>,
    values: PaddingValues = PaddingValues(start = 20.dp, end = 20.dp),
    manager: DownloadPodcastManager? = null,
    onAllCategoryClick: () -> Unit,
    onClick: (Podcast) -> Unit
) {
    Column(modifier = modifier) {
        // The title takes only the start and end insets of values, always resolved as
        // left-to-right, plus a fixed 12dp bottom gap.
        Text(
            text = title,
            modifier = Modifier.padding(
                start = values.calculateStartPadding(LayoutDirection.Ltr),
                end = values.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 12.dp
            ),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )

        // A blank description is skipped together with its 12dp spacer, so the list then sits
        // directly under the title.
        if (description.isNotBlank()) {
            // Unlike the title, the description applies all of values, including any top and
            // bottom padding.
            Text(
                text = description,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(values),
                color = Color(
                    android.graphics.Color.parseColor("#7f8082")
                ),
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.height(12.dp))
        }


        // No orientation is passed, so the default makes this a horizontal row. values is not
        // passed on, so the row does not receive this section's padding.
        PodcastList(
            modifier = Modifier.fillMaxWidth(),
            podcasts = podcasts,
            manager = manager,
            onClick = { podcast -> onClick(podcast) },
            onAllCategoryClick = { onAllCategoryClick() }
        )
    }
}
