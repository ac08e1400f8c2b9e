/*
 * Connects the podcast tab to its view models and holds two of its building blocks. The container
 * turns each LiveData of the categories view model into a plain value with observeAsState and
 * hands them to AllPodcasts. User input comes back through callbacks that post text and state into
 * the same view model, and the new values return through those LiveData. The tile and the about
 * block are stateless: they draw what they are given and report taps, and the follow state shown
 * changes only when the caller passes a new one.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.podcast.all.AllPodcasts
import com.veldalio.radio.app.ui.podcast.all.SearchState
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import org.jsoup.Jsoup

/**
 * The podcast tab: search bar, the user's own podcasts and the categories, all taken from the two
 * view models. Every destination is handed to podCastNavigate.
 */
@Composable
fun PodcastLayoutContainer(
    color: Color,
    mainAppViewModel: MainAppViewModel,
    minePodcastViewModel: MinePodcastViewModel,
    podcastCategoriesViewModel: PodcastCategoriesViewModel,
    podCastNavigate: (String) -> Unit,
) {
    // observeAsState is called without an initial value, so each of these is null until its
    // LiveData holds a value, and AllPodcasts must cope with that. Every later post recomposes
    // this function.
    val podcastsCategories = podcastCategoriesViewModel.podcasts.observeAsState().value
    val rankedPodcastCategories = podcastCategoriesViewModel.rankedPodcastCategories.observeAsState().value
    val autoSearchResult = podcastCategoriesViewModel.autoSearchResult.observeAsState().value
    val searchResult = podcastCategoriesViewModel.searchResult.observeAsState().value
    val isLoading = podcastCategoriesViewModel.isLoading().observeAsState().value
    val searchState = podcastCategoriesViewModel.searchState.observeAsState().value
    val searchBarText = podcastCategoriesViewModel.searchBarText.observeAsState().value
    val connection = podcastCategoriesViewModel.connection.observeAsState().value

    // onCompleteSearch and onAutoSearch run the same two calls, so submitting the typed text and
    // picking a suggestion both start a full search that is handed podCastNavigate.
    AllPodcasts(
        podcastsCategories = podcastsCategories,
        rankedPodcastCategories = rankedPodcastCategories,
        mainColor = color,
        autoSearchResult = autoSearchResult,
        searchResult = searchResult,
        isLoading = isLoading,
        searchState = searchState,
        searchBarText = searchBarText,
        mainAppViewModel = mainAppViewModel,
        mineViewModel = minePodcastViewModel,
        connection = connection,
        onSearch = { text ->
            // Typing keeps the bar text and asks for suggestions; an empty bar goes back to the
            // start state.
            podcastCategoriesViewModel.postSearchText(text)
            if (text.isBlank()) {
                // The text is posted before resetSearch runs, so anything the reset does to the
                // bar text comes last. Blank means empty or spaces only, so "  " resets as well.
                podcastCategoriesViewModel.resetSearch()
            } else {
                // The state switches to AUTOSEARCH before the request, so the suggestion view
                // shows before results arrive. Typing "ab" gives AUTOSEARCH and then
                // autoSearch("ab").
                podcastCategoriesViewModel.postSearchState(SearchState.AUTOSEARCH)
                podcastCategoriesViewModel.autoSearch(text)
            }
        },
        onWipe = {
            podcastCategoriesViewModel.resetSearch()
        },
        onCompleteSearch = { query ->
            podcastCategoriesViewModel.postSearchText(query)
            podcastCategoriesViewModel.search(query, podCastNavigate)
        },
        onAutoSearch = { query ->
            podcastCategoriesViewModel.postSearchText(query)
            podcastCategoriesViewModel.search(query, podCastNavigate)
        },
        onNavigate = podCastNavigate,
    )
}

/**
 * One podcast tile: the square logo with the title under it. A tap calls onClick.
 */
@Composable
fun PodcastItem(
    imageUrl: String,
    title: String,
    padding: PaddingValues = PaddingValues(8.dp),
    onClick: () -> Unit,
) {
    // Padding comes before clickable, so the padded margin around the tile lies outside the click
    // target.
    Column(
        modifier = Modifier
            .padding(padding)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // aspectRatio(1f) makes the image as tall as the tile is wide. Crop fills that square, and
        // clip rounds its corners.
        AsyncImage(
            model = imageUrl,
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(10.dp)),
        )
        Spacer(modifier = Modifier.height(5.dp))
        // At most two lines with an ellipsis, so a tile is one or two title lines tall.
        Text(
            text = title,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The about block of a podcast: logo, title, author, a follow toggle and the description as plain
 * text. followState, when given, overrides isFollowing for the icon shown. onFollowToggle receives
 * the state shown when tapped.
 */
@Composable
fun PodcastAboutItem(
    title: String,
    author: String,
    description: String,
    logoUrl: String,
    isFollowing: Boolean,
    followState: Boolean? = null,
    themeColor: Color,
    onFollowToggle: (Boolean) -> Unit,
) {
    // followState wins whenever it is not null. For example, isFollowing true with followState
    // false shows the not-following icon.
    val following = followState ?: isFollowing
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A fixed query string is appended to logoUrl as given, and the result is cropped into
            // a 120dp rounded square.
            AsyncImage(
                model = "$logoUrl?h=320&ar=1x1",
                contentDescription = title,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(120.dp)
                    .clip(RoundedCornerShape(10.dp)),
            )
            Spacer(modifier = Modifier.size(16.dp))
            Column {
                Text(text = title, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                Spacer(modifier = Modifier.height(5.dp))
                Text(text = author, color = Color(android.graphics.Color.parseColor("#c6c6c6")))
                Spacer(modifier = Modifier.height(10.dp))
                // The whole icon-and-label row is the tap target. It passes the state shown before
                // the tap, so it sends true while following is shown, and the caller must work out
                // the change and pass the new state back.
                Row(
                    modifier = Modifier.clickable { onFollowToggle(following) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The icon is tinted with themeColor and uses the same word as the label for
                    // its content description.
                    Icon(
                        imageVector = if (following) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = if (following) "Følger" else "Følg",
                        tint = themeColor,
                    )
                    Spacer(modifier = Modifier.size(5.dp))
                    Text(text = if (following) "Følger" else "Følg")
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The description is parsed as HTML, and text() keeps only the visible text: tags are
        // dropped, entities decoded and runs of whitespace collapsed, so paragraph breaks become
        // single spaces.
        Text(text = Jsoup.parse(description).text())
    }
}
