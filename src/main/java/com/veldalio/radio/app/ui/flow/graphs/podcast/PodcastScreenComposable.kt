/*
 * Registers the podcast screen destination in a navigation graph and lays it out inside the given
 * scaffold padding. It resolves one ViewModelStoreOwner, gets three Koin view models from it and
 * passes them to PodcastLayoutContainer. Whenever the screen's lifecycle reaches ON_START, it
 * queues a podcast-categories task on the main app view model. Navigation requested by the
 * container goes through the app's nav controller.
 */
package com.veldalio.radio.app.ui.flow.graphs.podcast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.podcast.PodcastCategoriesViewModel
import com.veldalio.radio.app.ui.podcast.PodcastLayoutContainer
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.podcastScreenComposable(
    appState: MultiNavigationAppState,
    paddingValues: PaddingValues,
    themeColor: Color,
) {

    composable(route = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route) {
        Column(
            modifier = Modifier
                .padding(paddingValues = paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // View models are shared through the grandparent graph's entry when there is one
            val navGraphRoute = it.destination.parent?.parent?.route
            val parentEntry = if (navGraphRoute != null) {
                // Keying on the current entry means the back stack lookup runs once per entry
                // rather than on every recomposition; getBackStackEntry throws if that route is
                // not on the back stack.
                remember(it) {
                    appState.getNavController.getBackStackEntry(navGraphRoute)
                }
            } else {
                null
            }
            // Without a grandparent route, this falls back to the local owner, so the view models
            // then live only as long as this screen. checkNotNull throws IllegalStateException
            // with the message when no owner exists.
            val viewModelStoreOwner = parentEntry ?: checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
            // All three view models share one owner, so any destination resolving the same owner
            // gets the same instances.
            val mainAppViewModel = koinViewModel<MainAppViewModel>(viewModelStoreOwner = viewModelStoreOwner)
            val minePodcastViewModel = koinViewModel<MinePodcastViewModel>(viewModelStoreOwner = viewModelStoreOwner)
            val podcastCategoriesViewModel = koinViewModel<PodcastCategoriesViewModel>(viewModelStoreOwner = viewModelStoreOwner)

            val lifecycleOwner = LocalLifecycleOwner.current
            // Adding an observer to a lifecycle that has already started replays events up to its
            // current state. ON_START therefore fires right away on first composition, and again
            // on every return to the started state. If lifecycleOwner changes, the observer moves
            // to the new lifecycle.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        Lifecycle.Event.ON_START -> mainAppViewModel.queueTask(PrioritizedTaskType.PODCAST_CATEGORIES)
                        else -> {
                        }
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                // Removing the observer keeps it, and the view model it captures, from outliving
                // this composition.
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            PodcastLayoutContainer(
                color = themeColor,
                mainAppViewModel = mainAppViewModel,
                minePodcastViewModel = minePodcastViewModel,
                podcastCategoriesViewModel = podcastCategoriesViewModel,
                podCastNavigate = { destination ->
                    appState.getNavController.navigate(destination) {
                        // This pops everything above the podcast screen but keeps the screen
                        // itself, so moving between podcast destinations does not stack them up.
                        // launchSingleTop avoids a duplicate when the target is already on top.
                        popUpTo(NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route) {
                            inclusive = false
                        }
                        launchSingleTop = true
                    }
                },
            )
        }
    }
}
