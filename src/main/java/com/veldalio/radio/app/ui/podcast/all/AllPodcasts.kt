/*
 * Builds the podcast browse screen as one lazy vertical grid. The search bar is always the first
 * row, and what follows depends on searchState. NONE shows the user's own podcast tabs, a ranked
 * category chooser and one row per category. SEARCH shows results in several columns, and
 * AUTOSEARCH shows suggestion lines; while loading, or when nothing is found, a single loading or
 * not-found item stands in for the results. The grid state is shared with the category chooser,
 * which scrolls it from a coroutine, and with the view model's scroll-to-top flag. Every
 * navigation is passed up as a route string through onNavigate.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.CategoryChooserBar
import com.veldalio.radio.app.ui.bars.SearchBar
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.podcast.PodcastItem
import com.veldalio.radio.app.ui.podcast.component.MineTabsContainer
import com.veldalio.radio.app.ui.podcast.component.PodcastListBox
import com.veldalio.radio.app.ui.podcast.component.PodcastPlaceHolderType
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.model.PodcastCategoriesRank
import com.veldalio.radio.core.network.model.PodcastCategory
import com.veldalio.radio.core.network.state.NetworkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every data argument may be null. A null searchState renders only the search bar.
 */
@Composable
fun AllPodcasts(
    podcastsCategories: List<PodcastCategory>?,
    rankedPodcastCategories: List<PodcastCategoriesRank>?,
    mainColor: Color,
    autoSearchResult: List<String>?,
    searchResult: List<Podcast>?,
    isLoading: Boolean?,
    searchState: SearchState?,
    searchBarText: String?,
    mainAppViewModel: MainAppViewModel,
    mineViewModel: MinePodcastViewModel,
    connection: NetworkState?,
    onSearch: (String) -> Unit,
    onWipe: () -> Unit,
    onCompleteSearch: (String) -> Unit,
    onAutoSearch: (String) -> Unit,
    onNavigate: (String) -> Unit,
) {
    val focusManager = LocalFocusManager.current
    val lazyGridState = rememberLazyGridState()
    val coroutine = rememberCoroutineScope()

    // LaunchedEffect restarts only when the observed value changes. Resetting the flag to false
    // after scrolling lets the next true start the effect again, because a second true in a row
    // would leave the key unchanged.
    val scrollToTopObserber by mainAppViewModel.scrollToTop.observeAsState()
    LaunchedEffect(scrollToTopObserber) {
        if (scrollToTopObserber == true) {
            lazyGridState.animateScrollToItem(0, 0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {

        // Number of columns for search results, by available width
        val amountOfColumns = when {
            // Bounds are inclusive. For example, a width of exactly 500dp gives 2 columns, 700dp
            // gives 3 and 1200dp gives 4.
            this.maxWidth <= 500.dp -> 2
            this.maxWidth <= 1000.dp -> 3
            else -> 4
        }

        // Only SEARCH uses more than one column, so every other state lays out one full-width item
        // per row.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if(searchState == SearchState.SEARCH) amountOfColumns else 1),
            modifier = Modifier
                .fillMaxSize(),
            state = lazyGridState
        ) {
            // The span matches the column count, so the search bar keeps a whole row even when
            // results use 2 to 4 columns.
            item(
                span = {
                    GridItemSpan(if(searchState == SearchState.SEARCH) amountOfColumns else 1)
                }
            ) {
                SearchBarSection(
                    searchBarText = searchBarText,
                    onSearch = onSearch,
                    onWipe = onWipe,
                    onCompleteSearch = onCompleteSearch
                )
            }

            when (searchState) {
                SearchState.NONE -> {
                    item {
                        MyPodcastSection(mineViewModel = mineViewModel, { onNavigate(it) })
                    }

                    // The chooser row is added only for a non-null, non-empty ranked list;
                    // CategoryChooserSection repeats the same check.
                    rankedPodcastCategories?.let { if(it.isNotEmpty()) {
                        item {
                            CategoryChooserSection(rankedPodcastCategories, podcastsCategories, coroutine, lazyGridState)
                        }
                    } }

                    // A null category list shows the not-found item. An empty list adds no rows
                    // and no message.
                    if (podcastsCategories != null) {
                        podcastListSection(podcastsCategories, mainAppViewModel, focusManager, { onNavigate(it) })
                    } else
                        item { NonePodcastsFound(connection) }
                }
                SearchState.SEARCH -> {
                    // A null isLoading counts as not loading, so results or the not-found item are
                    // shown.
                    if(isLoading != true) {
                        if(!searchResult.isNullOrEmpty()) {
                            searchResultSection(searchResult, focusManager, { onNavigate(it) })
                        } else {
                            item { NonePodcastsFound(connection) }
                        }
                    } else {
                        item { LoadingPodcasts(mainColor) }
                    }
                }
                SearchState.AUTOSEARCH -> {
                    if(isLoading != true) {
                        if(!autoSearchResult.isNullOrEmpty()) {
                            autoSearchSection(autoSearchResult, focusManager, onAutoSearch)
                        } else {
                            item { NonePodcastsFound(connection) }
                        }
                    } else {
                        item {
                            LoadingPodcasts(mainColor)
                        }
                    }
                }
                // With no state, the grid holds only the search bar row.
                null -> {}
            }
        }
    }
}

/**
 * Turns the tab container's callbacks into routes. A podcast opens its episodes screen, a list
 * placeholder opens the matching list screen, and an episode opens its own screen.
 */
@Composable
fun MyPodcastSection(mineViewModel: MinePodcastViewModel, onNavigate: (String) -> Unit) {
    Column {
        MineTabsContainer(model = mineViewModel, onNavigatePodcast = {
            onNavigate(
                NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(it)
            )
        }, onNavigateToList = {
            var route: String? = null
            when(it) {
                // Each of the four listed placeholder types picks a fixed route. Any other type
                // leaves route null, so the let below skips navigation.
                PodcastPlaceHolderType.FOLLOW -> route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastFollow.route
                PodcastPlaceHolderType.DOWNLOADED -> route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastDownload.route
                PodcastPlaceHolderType.LISTENING -> route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastFinishListening.route
                PodcastPlaceHolderType.NEW -> route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastNewEpisodes.route
                else -> null
            }
            route?.let { onNavigate(it) }

        }, onNavigate = { onNavigate(
            NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.getRouteFormatted(it)
        ) })
        Spacer(modifier = Modifier.height(10.dp))
    }
}

/**
 * Tapping a ranked category launches a coroutine that builds a callable from the category list,
 * the shared grid state and the tapped rank. The callable is then invoked with the launched
 * coroutine's scope.
 */
@Composable
fun CategoryChooserSection(
    rankedPodcastCategories: List<PodcastCategoriesRank>?,
    podcastCategories: List<PodcastCategory>?,
    scope: CoroutineScope,
    rememberGridState: LazyGridState
) {
    rankedPodcastCategories?.let {
        if(it.isNotEmpty()) {
            CategoryChooserBar(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp, bottom = 10.dp),it, {
                // The scope comes from rememberCoroutineScope in AllPodcasts, so the scroll is
                // cancelled when that composition leaves.
                scope.launch {
                    ScrollToRankedCategory(podcastCategories, rememberGridState, it)(this)
                }
            })
        }
    }
}

/**
 * A null text is shown as empty. When the user completes a search, onCompleteSearch runs first and
 * the software keyboard is hidden after it, if a controller exists.
 */
@Composable
fun SearchBarSection(
    searchBarText: String?,
    onSearch: (String) -> Unit,
    onWipe: () -> Unit,
    onCompleteSearch: (String) -> Unit
) {
    val keyboardController: SoftwareKeyboardController? = LocalSoftwareKeyboardController.current

    SearchBar(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        searchText = searchBarText ?: "",
        hint = "Søk...",
        searchChanged = onSearch,
        onWipe = onWipe,
        defaultParam = {
            onCompleteSearch(it)
            keyboardController?.hide()
        }
    )
}

/**
 * Adds one grid item per category, each showing a horizontal box of that category's podcasts. A
 * missing title, description or podcast list is shown as an empty string or an empty list.
 */
fun LazyGridScope.podcastListSection(items: List<PodcastCategory>, mainAppViewModel: MainAppViewModel, focusManager: FocusManager, onNavigate: (String) -> Unit) {
    items(items.size) {
        val podcastCategory = items[it]
        PodcastListBox(
            modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
            title = podcastCategory.title ?: "",
            description = podcastCategory.description ?: "",
            podcasts = podcastCategory.podcasts ?: listOf(),
            manager = mainAppViewModel.podcastManager,
            onAllCategoryClick = PodcastCategoryNavigation(onNavigate, podcastCategory),
            onClick = PodcastItemNavigation(onNavigate, focusManager)
        )
    }
}

/**
 * Adds one grid cell per search result, each showing the podcast's image and title.
 */
fun LazyGridScope.searchResultSection(
    searchResult: List<Podcast>,
    focusManager: FocusManager,
    onNavigate: (String) -> Unit
) {
    items(searchResult.size) {
        var podcast = searchResult[it]

        // A fixed query string is appended to each image URL before it is loaded, and a missing
        // title shows as empty.
        PodcastItem(
            imageUrl = podcast.imageUrl + "?h=320&ar=1x1",
            title = podcast.title ?: "",
            onClick = SearchPodcastNavigation(onNavigate, podcast),
        )
        // Clears focus every time a result cell is composed, so the search field loses focus once
        // results appear.
        focusManager.clearFocus()
    }
}
/**
 * Each suggestion is a full-width line followed by an inset divider. Tapping a suggestion goes
 * through AutoSearchItemAction together with the focus manager.
 */
fun LazyGridScope.autoSearchSection(
    autoSearchResult: List<String>,
    focusManager: FocusManager,
    onAutoSearch: (String) -> Unit
) {
    // Adds one item per suggestion string, so duplicate suggestions appear as separate lines.
    items(autoSearchResult.size) {
        var autoSearch = autoSearchResult[it]
        Column(Modifier.fillMaxWidth()) {
            // The same suggestion text is both displayed and handed to the click action, which
            // also receives onAutoSearch and the focus manager.
            AutoSearchLine(autoSearch, AutoSearchItemAction(onAutoSearch, autoSearch, focusManager))
            Divider(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp))
        }
    }
}
