/*
 * Pages through podcast episodes that have saved progress but are not in the completed list,
 * newest progress first and ten at a time. The filtered progress list is read once and cached in
 * progressions. Each load slices that list at a start index, which serves as the key, and asks the
 * API for those ids joined by commas. It then re-sorts the response by the saved timestamps.
 * Paging runs forward only, and a failure or a missing user becomes an error result.
 */
package com.veldalio.radio.app.data.podcast

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.PodcastProgressRepository
import timber.log.Timber
import kotlin.math.min

/**
 * A PagingSource that loads the finished podcast episodes from the backend.
 */
class FinishEpisodesPagingSource(private val auth : FirebaseAuthenticator,
                                 private val apiRepository : ApiRepository,
                                 private val podcastProgressRepository : PodcastProgressRepository) : PagingSource<Int, Episode>()  {

    /**
     * This cache lasts for the life of the instance, so new progress only appears once the source
     * is replaced.
     */
    private var progressions : List<Pair<String,PodcastProgress>> = listOf()

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Episode> {
        return try {
            // The uid is only checked for null here.
            val uid = auth.findUid() ?: return LoadResult.Error( EpisodePagingError("Cannot continue with no user"))

            if(progressions.isEmpty()) {
                val inProgress = podcastProgressRepository.getProgressionList()
                val completed = podcastProgressRepository.getCompletedList()

                // An entry is kept when no entry of the second list has its id, so episodes
                // heard to the end are left out.
                progressions = inProgress.filter {
                    completed.none { heard ->
                        heard.first == it.first
                    }
                }
            }

            // Mark all continuous episodes to fetch on and then sort them with newest first
            val finishedEpisodes = progressions.sortedByDescending {
                it.second.timestamp
            }

            val page = params.key ?: 0

            // Mark how many episodes that were to load and the last current key
            val episodesToSend = finishedEpisodes.subList(
                page,
                min(page + 10, finishedEpisodes.size)
            )
            // The key is the absolute index of the last entry sent. With 25 entries, the loads
            // start at 0, 10 and 20, and an empty slice gives -1.
            val key = finishedEpisodes.indexOf(episodesToSend.lastOrNull())

            val rawIds = episodesToSend.joinToString(",") { it.first }

            when (val response = apiRepository.getEpisodesFromIds(rawIds)) {
                is ResultWrapper.Success -> {
                    // The code does not rely on the response order. An episode whose id matches no
                    // entry gets a null timestamp and sorts after the rest.
                    val orderedEpisodes = response.value.sortedByDescending { continuousEpisodes ->
                        episodesToSend.firstOrNull { continuousEpisodes.id.toString() == it.first }?.second?.timestamp
                    }

                    // The next key is the index after the last one sent, so 9 gives 10, while 24
                    // of 25, or -1, ends paging.
                    val nextPage =
                        if (finishedEpisodes.size > key + 1 && key != -1) key + 1 else null
                    LoadResult.Page(orderedEpisodes, null, nextPage)
                }
                else -> LoadResult.Error(EpisodePagingError("Failed to load the next batch of episodes"))
            }
        } catch (e : Exception){
            Timber.e(e.message)
            LoadResult.Error(EpisodePagingError(e.message.toString()))
        }
    }

    inner class EpisodePagingError(message: String) : Exception(message)

    override fun getRefreshKey(state: PagingState<Int, Episode>): Int? {
        /**
         * Returning null makes a refresh start again from index 0.
         */
        return null
    }
}
