/*
 * Builds the discovery screen from the search view model's discovery content. DiscoveryScreen
 * measures the window width and collects the content list, last played element, playback state and
 * header image, then hands them to RenderDiscoveryScreen inside a Scaffold with an app bar.
 * RenderDiscoveryScreen bundles navigation and playback actions into ContentCallbacks and draws
 * each HomeContentModel with DynamicLayout in a LazyColumn. Every playback action goes through
 * musicServiceConnection.play and passes along the stream of the last played element. A
 * scroll-to-top request from MainAppViewModel is carried out here and then reset.
 */
package com.veldalio.radio.app.ui.discovery

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.window.layout.WindowMetricsCalculator
import com.veldalio.radio.app.main.search.SearchViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.home.content.ContentCallbacks
import com.veldalio.radio.app.ui.home.content.DynamicLayout
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Audio
import com.veldalio.radio.core.network.model.HomeContentModel
import com.veldalio.radio.core.network.model.Item
import org.koin.androidx.compose.koinViewModel

@Composable
fun DiscoveryScreen(
    mainAppViewModel: MainAppViewModel,
    themeColor: Color,
    onNavigateToPodcast: (String, String?) -> Unit,
    openWebView: (url: String, title: String?) -> Unit
) {
    // Width in pixels of the current window bounds, computed again on every recomposition of this
    // function and passed down as screenWidth.
    val width: Int = WindowMetricsCalculator
        .getOrCreate()
        .computeCurrentWindowMetrics(LocalContext.current)
        .bounds
        .width()

    val searchViewModel = koinViewModel<SearchViewModel>()
    val homeContent = searchViewModel.discoveryContent.collectAsState().value
    // This is LiveData, so its state is null until a value arrives; the stream passed below then
    // falls back to an empty string.
    val lastPlayedElement = searchViewModel.lastPlayedElement.observeAsState()
    val playingState = searchViewModel.musicServiceConnection.playbackState.collectAsState()
    val imgUrl = searchViewModel.headerImage.collectAsState().value


    Scaffold(
        topBar = {
            AppBar(title = NestedScreenItem.Root.RootMainApp.Content.Discovery.title ?: "", imgUrl, themeColor)
        }
    ) { padding ->

        RenderDiscoveryScreen(
            modifier = Modifier.padding(top = padding.calculateTopPadding()),
            homeContent,
            width,
            themeColor,
            lastPlayedElement.value?.stream ?: "",
            playingState.value,
            searchViewModel,
            mainAppViewModel,
            onNavigateToPodcast = onNavigateToPodcast,
            openWebView = { url, title -> openWebView(url, title) }
        )
    }
}

@Composable
private fun RenderDiscoveryScreen(
    modifier: Modifier = Modifier,
    list: List<HomeContentModel>,
    screenWidth: Int,
    themeColor: Color,
    stream: String,
    playingState: PlaybackState,
    viewModel: SearchViewModel,
    mainAppViewModel: MainAppViewModel,
    onNavigateToPodcast: (String, String?) -> Unit,
    openWebView: (mediaUrl: String, title: String?) -> Unit,
) {

    val listState = rememberLazyListState()
    val scrollToTop = mainAppViewModel.scrollToTop.observeAsState()

    val nowPlaying by viewModel.musicServiceConnection.nowPlaying.collectAsState()
    val currentPosition by viewModel.musicServiceConnection.currentPosition.collectAsState()

    // Scroll back to the first item when the main view model requests it
    LaunchedEffect(scrollToTop.value) {
        // A null or false value does nothing. Setting the flag back to false after scrolling
        // changes the effect key, so a later true request starts the effect again; if it stayed
        // true, a second request would not restart it.
        if (scrollToTop.value == true) {
            listState.animateScrollToItem(index = 0, scrollOffset = 0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    val openWebViewCallback: (String, String?) -> Unit = { url, title ->
        openWebView(url, title)
    }

    // A null artistId is dropped without navigating.
    val podcastCallback: (String?, String?) -> Unit = { artistId, title ->
        if (artistId != null) {
            onNavigateToPodcast(artistId, title)
        }
    }

    // The media id comes from the first audio entry's id, so an audio id of 42 gives "clip-42". If
    // the item has no audio, the url is null and string concatenation yields "clip-null".
    val playItem: (Item, PlaybackState?) -> Unit = { item, playPauseIconState ->
        val streamUrl = viewModel.lastPlayedElement.value
        val clipUrl = item.audio?.firstOrNull()
        viewModel.musicServiceConnection.play(
            url = clipUrl?.url,
            mediaId = "clip-" + clipUrl?.id,
            playingState = playPauseIconState,
            lastPlayedUrl = streamUrl?.stream ?: "",
            item = item
        )
    }

    // Only the audio and the play/pause state are used; the other four values and the availability
    // flag are ignored. The media id is "episode-" followed by the audio id.
    val playEpisode: (Audio?, String?, String?, Int?, String?, PlaybackState?, Boolean) -> Unit = { audio, _, _, _, _, playPauseIconState, available ->
        val streamUrl = viewModel.lastPlayedElement.value
        viewModel.musicServiceConnection.play(
            url = audio?.url,
            mediaId = "episode-${audio?.id}",
            playingState = playPauseIconState,
            lastPlayedUrl = streamUrl?.stream ?: ""
        )
    }
    // This is the same as playItem except that the media id uses the item's own id instead of its
    // audio entry's id.
    val playClip: (Item, PlaybackState?) -> Unit = { item, playPauseIconState ->

        val streamUrl = viewModel.lastPlayedElement.value
        val clipUrl = item.audio?.firstOrNull()

        viewModel.musicServiceConnection.play(
            url = clipUrl?.url,
            mediaId = "clip-" + item.id,
            playingState = playPauseIconState,
            lastPlayedUrl = streamUrl?.stream ?: "",
            item = item
        )
    }

    // Content clicks open the web view, podcast clicks navigate, sound clips and news clips go to
    // playItem and playClip, and episodes go to playEpisode.
    val callbacks = ContentCallbacks(
        contentClick = openWebViewCallback,
        podcastClick = podcastCallback,
        soundClipClick = playItem,
        episodeClick = playEpisode,
        newsClipClick = playClip
    )

    LazyColumn(
        modifier = modifier
            .fillMaxSize(),
        state = listState
    ) {
        // Only the first section gets a 10 dp spacer above it.
        itemsIndexed(list) { index, item ->
            if (index == 0) {
                Spacer(modifier = Modifier.height(10.dp))
            }

            // Every section receives the same active stream, playback state, now playing and
            // position values, so they all reflect one shared player state.
            DynamicLayout(
                homeContent = item,
                color = themeColor,
                contentCallbacks = callbacks,
                activeUrl = stream,
                playingState = playingState,
                nowPlaying = nowPlaying,
                currentPosition = currentPosition,
                screenWidth = screenWidth,
            )
        }
    }
}
