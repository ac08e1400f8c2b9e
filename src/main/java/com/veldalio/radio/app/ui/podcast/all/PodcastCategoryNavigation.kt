/*
 * Click action bound to one category: it builds a route string from that category's endpoint and
 * title and passes it to the navigation callback.
 */
package com.veldalio.radio.app.ui.podcast.all

import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.core.network.model.PodcastCategory

internal class PodcastCategoryNavigation(
    private val onNavigate: (String) -> Unit,
    private val item: PodcastCategory,
) : () -> Unit {
    override fun invoke() =
        onNavigate(
            NestedScreenItem.Root.RootMainApp
                .Content.Podcast.PodcastAllCategories
                .getRouteFormatted(
                    item.endpoint.orEmpty(),
                    item.title
                )
        )
}
