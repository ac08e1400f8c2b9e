/*
 * Builds a screen with a back-button app bar and, when an endpoint is given, a vertical grid of
 * podcast categories loaded by a view model created for that endpoint. The container owns the grid
 * scroll state and passes it down, so the content can scroll to the top when the shared main-app
 * view model raises its scroll-to-top flag; the content then clears that flag. A tap on a category
 * turns the podcast into a formatted episodes route and hands it to the caller's navigate
 * callback. A null endpoint leaves the body empty, and a null title shows as an empty one.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.main.podcast.all_categories.AllPodcastCategoriesViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.podcast.component.PodcastList
import com.veldalio.radio.core.network.model.Podcast
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun PodcastCategoriesContainer(
    themeColor: Color,
    title: String?,
    endpoint: String?,
    mainAppViewModel: MainAppViewModel,
    onNavigate: (String) -> Unit,
    onPopBackStack: () -> Unit,
) {
    // Guards against popping the back stack more than once on repeated taps
    val popBackStackOnce = remember { mutableStateOf(false) }
    // Created here, outside the endpoint check, so the scroll position survives recomposition and
    // is the same state the content's scroll-to-top effect drives.
    val lazyList = rememberLazyGridState()

    // Collecting the flow as state recomposes the app bar whenever the header image URL changes.
    val headerImageUrl = mainAppViewModel.headerImage.collectAsState().value

    Scaffold(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        topBar = {
            val callback = remember(onPopBackStack) {
                {
                    // The flag is never reset, so every tap after the first does nothing for as
                    // long as this composition lives.
                    if (!popBackStackOnce.value) {
                        onPopBackStack()
                        popBackStackOnce.value = true
                    }
                }
            }

            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = title.orEmpty(),
                backgroundImagePath = headerImageUrl,
                backButtonClick = callback,
            )
        }
    ) { contentPadding ->
        if (endpoint != null) {
            // Koin receives the endpoint as a parameter when it creates the view model.
            val viewModel: AllPodcastCategoriesViewModel = koinViewModel {
                parametersOf(endpoint)
            }
            PodcastCategoryContent(
                viewModel = viewModel,
                mainAppViewModel = mainAppViewModel,
                lazyScrollState = lazyList,
                modifier = Modifier
                    .fillMaxWidth(),
                onNavigate = { categoryPodcast ->
                    onNavigate(
                        NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(
                            categoryPodcast
                        )
                    )
                },
            )
        }
    }
}

@Composable
private fun PodcastCategoryContent(
    viewModel: AllPodcastCategoriesViewModel,
    mainAppViewModel: MainAppViewModel,
    lazyScrollState: LazyGridState,
    modifier: Modifier,
    onNavigate: (podcast: Podcast) -> Unit,
) {
    val allCategories = viewModel.categories.observeAsState()
    val scrollToTop = mainAppViewModel.scrollToTop.observeAsState()

    // The effect restarts each time the flag changes; setting it back to false after scrolling
    // lets a later true start another scroll.
    LaunchedEffect(scrollToTop.value) {
        if (scrollToTop.value == true) {
            lazyScrollState.animateScrollToItem(0, 0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    // Nothing is drawn in the body until the categories have loaded.
    allCategories.value?.let { categories ->

        val buildPodcast: (podcast: Podcast) -> Unit = { podcast ->
            onNavigate(podcast)
        }

        PodcastList(
            modifier = modifier,
            orientation = Orientation.Vertical,
            podcasts = categories.toList(),
            values = PaddingValues(10.dp),
            manager = mainAppViewModel.podcastManager,
            state = lazyScrollState,
            onClick = buildPodcast,
        )
    }
}
