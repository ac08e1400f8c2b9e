/*
 * Captures every argument of the podcast-listing composable so it can be called again later.
 * invoke receives the composer and changed value untyped, casts them to Composer and Int, and
 * forwards them with the stored arguments to recomposeAllPodcasts, returning its result unchanged.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import com.veldalio.radio.core.network.model.PodcastCategoriesRank
import com.veldalio.radio.core.network.model.PodcastCategory
import com.veldalio.radio.core.network.state.NetworkState

/**
 * All fields are fixed at construction, so each invocation reruns the composable with the same
 * lists, callbacks and view models, plus the saved changedFlags and defaultFlags.
 */
class AllPodcastsRestartLambda(
    private val rankedPodcastCategories: List<PodcastCategoriesRank>?,
    private val podcastsCategories: List<PodcastCategory>?,
    private val mainColor: Color,
    private val podcasts: List<*>?,
    private val myPodcasts: List<*>?,
    private val flag: Boolean?,
    private val searchState: SearchState,
    private val searchBarText: String,
    private val mainAppViewModel: MainAppViewModel,
    private val mineViewModel: MinePodcastViewModel,
    private val connection: NetworkState,
    private val onSearch: (String) -> Unit,
    private val onWipe: () -> Unit,
    private val onCompleteSearch: (String) -> Unit,
    private val onNavigate: (String) -> Unit,
    private val onOpenPodcast: (Any?) -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int
) : (Any?, Any?) -> Any? {

    /**
     * A composer that is not a Composer, or a changed value that is null or not an Int, makes the
     * cast throw before anything is composed.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return recomposeAllPodcasts(
            rankedPodcastCategories, podcastsCategories, mainColor, podcasts, myPodcasts, flag, searchState,
            searchBarText, mainAppViewModel, mineViewModel, connection, onSearch, onWipe, onCompleteSearch,
            onNavigate, onOpenPodcast, changedFlags, defaultFlags, composer as Composer, changed as Int
        )
    }
}
