/*
 * Pages the signed-in user's favorite podcasts for the Paging library, newest favorite first and
 * ten per page. load reads the user id, fills the cached favorites list once, cuts a window of ids
 * from its reversed view, fetches those podcasts from ApiRepository and puts them back in window
 * order. The Int key is the window's start index in the reversed list, and every failure,
 * including a missing user, is returned as LoadResult.Error instead of thrown.
 */
package com.veldalio.radio.app.data.podcast

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.PodcastProgressRepository

class FollowPodcastPagingSource(
    private val auth: FirebaseAuthenticator,
    private val apiRepository: ApiRepository,
    private val podcastProgressRepository: PodcastProgressRepository
) : PagingSource<Int, Podcast>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Podcast> {
        try {
            val userUid = auth.findUid()
            // Favorites are fetched only while the cache is empty, so a user with no favorites
            // causes a fetch on every load.
            if (userUid != null && favorites.isEmpty()) {
                favorites = podcastProgressRepository.getFavoriteList()
            }

            var response: LoadResult<Int, Podcast> = LoadResult.Error(
                FollowPodcastPagingError("Cannot continue with no user")
            )

            if (userUid != null) {
                val page = params.key ?: 0

                // Clamps the window end to the list size: with 25 favorites, key 20 gives 20 + 10
                // >= 25, so the window is 20 until 25.
                val lastItem = if (page + 10 >= favorites.size) {
                    favorites.size
                } else {
                    page + 10
                }

                // Favourites are paged in reverse order
                val subList = favorites.asReversed().subList(
                    page, lastItem
                )

                // Index of the window's last id; for an empty window lastOrNull is null and
                // indexOf gives -1.
                val currentItem = favorites.asReversed().indexOf(subList.lastOrNull())
                val ids = subList.joinToString(",")

                when (val result = apiRepository.getPodcastsFromIds(ids)) {
                    is ResultWrapper.Success -> {
                        // The next key is one past the window: key 0 of 25 ends at index 9, so the
                        // next key is 10; key 20 ends at 24, and 25 is not above 25, so nextKey is
                        // null and paging stops, as it also does for -1.
                        val padding = if (favorites.size > currentItem + 1 &&
                            currentItem != -1
                        ) currentItem + 1
                        else null

                        // Each podcast is ranked by its id's position in the reversed favorites,
                        // which restores the window's order.
                        val podcastSubList = result.value.sortedBy {
                            favorites.asReversed().indexOf(
                                it.id.toString()
                            )
                        }
                        response = LoadResult.Page(
                            data = podcastSubList,
                            prevKey = null,
                            nextKey = padding
                        )
                    }

                    else -> {
                        response = LoadResult.Error(
                            FollowPodcastPagingError("Failed to load the next batch of podcasts")
                        )
                    }
                }
            }

            return response
        } catch (e: Exception) {
            return LoadResult.Error(
                FollowPodcastPagingError(e.message.toString())
            )
        }
    }

    /**
     * No anchor is kept, so a refresh starts again from a null key, which is index 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Podcast>): Int? {
        return null
    }

    inner class FollowPodcastPagingError(message: String) : Exception(message)

    /**
     * Cached for the life of this PagingSource instance and shared by every load call.
     */
    private var favorites: List<String> = emptyList()

}
