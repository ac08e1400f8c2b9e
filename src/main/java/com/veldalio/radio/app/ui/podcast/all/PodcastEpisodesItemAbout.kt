/*
 * Shows a podcast's about block as a lazy list item. Each missing text field becomes an empty
 * string, and the follow state comes from whether the id, as text, is in the followed list.
 * Toggling sends the inverse of the current state, keyed by that same text id.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.veldalio.radio.app.ui.podcast.PodcastAboutItem

internal class PodcastEpisodesItemAbout(
    private val title: String?,
    private val author: String?,
    private val description: String?,
    private val image: String?,
    private val id: Int?,
    private val podcastFollowed: List<String>?,
    private val themeColor: Long,
    private val viewModel: AllPodcastViewModel
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // For example, id 42 with a followed list of ["42"] gives true, while a null id or a null
        // list gives false.
        PodcastAboutItem(
            title = title.orEmpty(),
            author = author.orEmpty(),
            description = description.orEmpty(),
            logoUrl = image.orEmpty(),
            // Followed podcasts are stored by their id as a string
            isFollowing = if (id != null && podcastFollowed != null) podcastFollowed.contains(id.toString()) else false,
            null,
            themeColor = themeColor,
            onFollowToggle = { isFollowing ->
                viewModel.updateFavoritePodcastList(!isFollowing, id.toString())
            }
        )
    }
}
