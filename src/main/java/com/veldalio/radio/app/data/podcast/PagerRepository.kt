/*
 * Declares five paged lists, each as a refresh method and a getter that returns a Flow of
 * PagingData, so callers can collect a list and ask for it to be reloaded separately. Only the
 * category episodes getter takes arguments.
 */
package com.veldalio.radio.app.data.podcast

import androidx.paging.PagingData

import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.player.model.EpisodePlayed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface PagerRepository {

    fun refreshPodcastFromFavorites()

    fun getPodcastFromFavorites(): Flow<PagingData<Podcast>>

    fun refreshEpisodesFromProgressList()

    fun getEpisodesFromProgressList(): Flow<PagingData<Episode>>

    fun refreshLatestEpisodesFromFavorites()

    fun getLatestEpisodesFromFavorites(): Flow<PagingData<EpisodePlayed>>

    fun refreshDownloadedEpisodes()

    fun getDownloadedEpisodes(): Flow<PagingData<Episode>>

    fun refreshAllEpisodesFromCategory()

    /**
     * Takes the endpoint and podcast id to query, a StateFlow of progress keyed by Int, an error
     * callback whose error may be null, and a callback given the AllEpisodesPagingSource that
     * defaults to doing nothing.
     */
    fun getAllEpisodesFromCategory(
        endpoint: String,
        completedList: StateFlow<Map<Int, PodcastProgress>>,
        podcastId: Int,
        onError: (AllEpisodesPagingSource.AllEpisodePagingError?) -> Unit,
        onPagerSource: (AllEpisodesPagingSource) -> Unit = {}
    ): Flow<PagingData<Episode>>
}
