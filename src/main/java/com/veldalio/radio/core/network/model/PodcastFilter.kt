/*
 * Defines the podcast episode filters; each fixed filter reads its title text from StringProvider
 * whenever an instance is created, while Date carries an optional year and month.
 */
package com.veldalio.radio.core.network.model

import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey

sealed class PodcastFilter(
    title: String
) : PodcastFilterOption(title = title) {

    class AllEpisodes : PodcastFilter(title = StringProvider.get(StringProviderKey.ALL_EPISODES))

    class Downloaded : PodcastFilter(title = StringProvider.get(StringProviderKey.DOWNLOADED_EPISODES))

    class Finished : PodcastFilter(title = StringProvider.get(StringProviderKey.FINISHED_EPISODES))

    class Unfinished : PodcastFilter(title = StringProvider.get(StringProviderKey.UNFINISHED_EPISODES))

    /**
     * A null title becomes an empty string, and year and month both default to null.
     */
    class Date(
        val year: Int? = null,
        val month: Int? = null,
        title: String?,
    ) : PodcastFilter(
        title = title ?: "",
    )
}
