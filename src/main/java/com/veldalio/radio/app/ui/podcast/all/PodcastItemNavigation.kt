/*
 * One reusable action for any podcast: it builds the episodes route for the podcast it is given,
 * navigates, then clears focus.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.ui.focus.FocusManager

import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.core.network.model.Podcast

internal class PodcastItemNavigation(
    private val onNavigate: (String) -> Unit,
    private val focusManager: FocusManager,
) : (Podcast) -> Unit {
    /**
     * The podcast comes in as the argument, not a field, so one instance can serve every item in a
     * list.
     */
    override fun invoke(podcast: Podcast) {
        onNavigate(
            NestedScreenItem.Root.RootMainApp.Content
                .Podcast.PodcastEpisodes
                .getRouteFormatted(
                    podcast
                )
        )
        // Focus is cleared only after navigation has been requested.
        focusManager.clearFocus()
    }
}
