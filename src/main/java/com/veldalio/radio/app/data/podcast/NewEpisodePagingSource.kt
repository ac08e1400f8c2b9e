/*
 * Pages the latest episode of each favorite podcast in stored favorite order, ten favorites per
 * page, pairing each episode with saved playback progress. load caches the favorites list once,
 * cuts a window by start index, reads progress for each id in the window one call at a time, then
 * fetches episodes for the joined ids and wraps each in EpisodePlayed. A missing user, a
 * non-success API result or any thrown exception all yield LoadResult.Error.
 */
package com.veldalio.radio.app.data.podcast

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.PodcastProgressRepository
import com.veldalio.radio.player.model.EpisodePlayed

class NewEpisodePagingSource(
    private val auth: FirebaseAuthenticator,
    private val apiRepository: ApiRepository,
    private val podcastProgressRepository: PodcastProgressRepository
) : PagingSource<Int, EpisodePlayed>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, EpisodePlayed> {
        // Preset to the no-user error, which stays the result when findUid returns null.
        var response: LoadResult<Int, EpisodePlayed> = LoadResult.Error(
            NewEpisodePagingError("Cannot continue with no user")
        )
        try {
            val userUid = auth.findUid()

            if (userUid == null) {
                response
            } else {
                if(favorites.isEmpty()) {
                    favorites = podcastProgressRepository.getFavoriteList()
                }

                val page = params.key ?: 0

                // Same clamp as the podcast pager: with 12 favorites, key 10 gives the window 10
                // until 12.
                val lastItem = if (page + 10 >= favorites.size) {
                    favorites.size
                } else {
                    page + 10
                }

                val subList = favorites.subList(page, lastItem)

                val currentItem = favorites.indexOf(subList.lastOrNull())
                val podcastProgressList = mutableListOf<Pair<String, PodcastProgress>>()
                // Ids with no stored progress are left out here and get the default progress
                // below.
                subList.forEach {
                    val progress = podcastProgressRepository.getProgress(it)
                    if (progress != null) {
                        podcastProgressList.add(Pair(it, progress))
                    }
                }

                val ids = subList.joinToString(",")

                when (val result = apiRepository.getLatestEpisodesOfPodcastIds(ids)) {
                    is ResultWrapper.Success -> {
                        // nextKey is the index after the window's last id, or null when that id is
                        // the final favorite or the window is empty and indexOf gave -1.
                        val padding = if (favorites.size > currentItem + 1 &&
                            currentItem != -1
                        ) currentItem +
                                1
                        else null

                        response = LoadResult.Page(
                            data = result.value.map {
                                // Progress is looked up by comparing the episode's id, as a
                                // string, with the favorite ids kept in podcastProgressList; with
                                // no match a zero-valued PodcastProgress default is used.
                                EpisodePlayed(
                                    episode = it,
                                    lastPlayed = podcastProgressList.find { pair -> pair.first == it.id.toString() }?.second
                                        ?: PodcastProgress(0, "")
                                )
                            },
                            prevKey = null,
                            nextKey = padding
                        )
                    }

                    else -> {
                        response = LoadResult.Error(
                            NewEpisodePagingError("Failed to load next batch of episodes")
                        )
                    }
                }
            }
            return response
        } catch (e: Exception) {
            // An exception with no message gives an error whose text is the string "null".
            return LoadResult.Error(
                NewEpisodePagingError(e.message.toString())
            )
        }
    }

    /**
     * Returning null means a refresh reloads from index 0.
     */
    override fun getRefreshKey(state: PagingState<Int, EpisodePlayed>): Int? {
        return null
    }

    inner class NewEpisodePagingError(message: String) : Exception(message)

    private var favorites: List<String> = emptyList()

}
