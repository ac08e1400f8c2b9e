/*
 * Click action bound to one podcast: it builds that podcast's episodes route and passes it to the
 * navigation callback, leaving focus untouched.
 */
package com.veldalio.radio.app.ui.podcast.all

import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.core.network.model.Podcast

internal class SearchPodcastNavigation(
    private val onNavigate: (String) -> Unit,
    private val podcast: Podcast,
) : () -> Unit {
    override fun invoke() = onNavigate(
        NestedScreenItem.Root.RootMainApp
            .Content.Podcast.PodcastEpisodes
            .getRouteFormatted(
                podcast
            )
    )
}
