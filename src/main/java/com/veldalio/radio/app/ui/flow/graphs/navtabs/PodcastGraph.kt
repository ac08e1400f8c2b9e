/*
 * Builds the Podcast tab as a nested navigation graph whose start destination is PodcastScreen,
 * and lists its eight screens by calling one NavGraphBuilder extension per screen. Each of those
 * calls gets the same app state, padding and theme colour that were passed in here. The graph sets
 * enter, exit and pop transitions for moves between its destinations. Each transition first asks
 * the shared bottom-tab animation helper for an animation and slides horizontally only when that
 * helper returns null.
 */
package com.veldalio.radio.app.ui.flow.graphs.navtabs

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.navigation

import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideIntoContainer
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideOutContainer
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastAllCategoriesComposable
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastDownloadEpisodeComposable
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastEpisodeComposable
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastEpisodesComposable
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastFinishListeningComposable
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastFollowComposable
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastNewEpisodeComposable
import com.veldalio.radio.app.ui.flow.graphs.podcast.podcastScreenComposable
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState

/**
 * Call this inside a NavHost builder. Navigating to the Podcast route opens PodcastScreen because
 * it is the graph's start destination.
 */
@OptIn(ExperimentalAnimationApi::class, ExperimentalFoundationApi::class)
fun NavGraphBuilder.podcastGraph(
    appState: MultiNavigationAppState,
    paddingValues: PaddingValues,
    themeColor: Color,
){
    // Every transition uses tween(300, 0), which is 300 ms with no delay. A non-null result from
    // the bottom-tab helper always wins over the slide chosen here.
    navigation(
        startDestination = NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastScreen.route,
        route = NestedScreenItem.Root.RootMainApp.Content.Podcast.route,
        enterTransition = {
            // Going from an episode back to the episode list slides the other way
            bottomTabsSlideIntoContainer(this) ?: if (initialState.destination.route == NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.route && targetState.destination.route == NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.route) {
                // This branch applies only to a forward navigate where the source route equals
                // PodcastEpisode and the target route equals PodcastEpisodes. Every other forward
                // move, such as PodcastScreen to PodcastEpisodes, slides in from the left.
                this.slideIntoContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    tween(300,0)
                )
            } else this.slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                tween(300,0)
            )
        },
        exitTransition ={
            bottomTabsSlideOutContainer(this) ?: if (initialState.destination.route == NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisode.route && targetState.destination.route == NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.route) {
                // The exit test matches the enter test exactly, so the leaving and arriving
                // screens both slide right together. If only one of the two tests were changed,
                // the screens would move in opposite directions during that transition.
                this.slideOutOfContainer(
                    AnimatedContentTransitionScope.SlideDirection.Right,
                    tween(300,0)
                )
            } else this.slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                tween(300,0)
            )
        },
        popEnterTransition = {
            bottomTabsSlideIntoContainer(this) ?: slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                tween(300,0)
            )
        },
        popExitTransition = {
            bottomTabsSlideOutContainer(this) ?: slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Right,
                tween(300,0)
            )
        }
    ){
        // This is the start destination of the graph. Its route must stay equal to the
        // startDestination given above, or building the graph fails.
        podcastScreenComposable(
            appState = appState,
            paddingValues = paddingValues,
            themeColor = themeColor)
        podcastEpisodesComposable(
            appState = appState,
            themeColor= themeColor,
            paddingValues = paddingValues
        )
        podcastEpisodeComposable(
            appState = appState,
            themeColor= themeColor,
            paddingValues = paddingValues
        )
        // All eight screen builders get the same appState instance, so every screen navigates
        // through that one shared state object.
        podcastAllCategoriesComposable(
            appState = appState,
            themeColor= themeColor,
            paddingValues = paddingValues)
        podcastFollowComposable(
            appState = appState,
            themeColor= themeColor,
            paddingValues = paddingValues)
        podcastFinishListeningComposable(
            appState = appState,
            themeColor= themeColor,
            paddingValues = paddingValues)
        podcastDownloadEpisodeComposable(
            appState = appState,
            themeColor= themeColor,
            paddingValues = paddingValues)
        podcastNewEpisodeComposable(
            appState = appState,
            themeColor= themeColor,
            paddingValues = paddingValues)
    }
}
