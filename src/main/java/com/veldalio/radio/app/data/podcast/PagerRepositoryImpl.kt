/*
 * Builds Paging 3 flows for finished, followed, new, downloaded and per-category episode or
 * podcast lists. The four fixed lists each draw their paging sources from a shared
 * InvalidatingPagingSourceFactory field. Each refresh method invalidates the sources that factory
 * has produced, so every Pager collecting that list asks the factory for a fresh source and
 * reloads. The category list builds a new AllEpisodesPagingSource per load instead and passes each
 * one to the caller through a callback.
 */
package com.veldalio.radio.app.data.podcast

import androidx.paging.InvalidatingPagingSourceFactory
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.veldalio.radio.app.settings.PodcastSettingsRepository
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.PodcastProgressRepository
import com.veldalio.radio.player.model.EpisodePlayed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

class PagerRepositoryImpl(
    private val auth: FirebaseAuthenticator,
    private val apiRepository: ApiRepository,
    private val appRepository: AppRepository,
    private val podcastSettingsRepository: PodcastSettingsRepository,
    private val podcastProgressRepository: PodcastProgressRepository,
    private val config: PagingConfig
): PagerRepository {

    /**
     * Kept as a field so the Pager lambda and refreshEpisodesFromProgressList use one factory
     * instance; invalidate() reaches only sources created through this instance.
     */
    private val finishInvalid = InvalidatingPagingSourceFactory(
        pagingSourceFactory = {
            FinishEpisodesPagingSource(auth,apiRepository,podcastProgressRepository)
        }
    )

    private val followInvalid = InvalidatingPagingSourceFactory(
        pagingSourceFactory = {
            FollowPodcastPagingSource(auth,apiRepository,podcastProgressRepository)
        }
    )
    private val newInvalid = InvalidatingPagingSourceFactory(
        pagingSourceFactory = {

            NewEpisodePagingSource(auth,apiRepository,podcastProgressRepository)
        }
    )

    private val downloadInvalid = InvalidatingPagingSourceFactory(
        pagingSourceFactory = {
            DownloadedPagingSource(appRepository)
        }
    )

    /**
     * Each call makes a new Pager, but all of them share finishInvalid, so one refresh reloads
     * every collector of this list.
     */
    override fun getEpisodesFromProgressList(
    ): Flow<PagingData<Episode>> {
        return Pager(
            config = config,
            pagingSourceFactory = {
                finishInvalid.invoke()
            }
        ).flow
    }

    override fun getPodcastFromFavorites(

    ):Flow<PagingData<Podcast>>{
        return Pager(
            config = config,
            pagingSourceFactory = {
                followInvalid.invoke()
            }
        ).flow
    }

    override fun getLatestEpisodesFromFavorites(

    ): Flow<PagingData<EpisodePlayed>> {
        return Pager(
            config = config,
            pagingSourceFactory = {
                newInvalid.invoke()
            }
        ).flow
    }

    override fun getDownloadedEpisodes(
    ): Flow<PagingData<Episode>> {
        return Pager(
            config = config,
            pagingSourceFactory = {
                downloadInvalid.invoke()
            }
        ).flow
    }

    override fun getAllEpisodesFromCategory(
        endpoint: String,
        completedList: StateFlow<Map<Int,PodcastProgress>>,
        podcastId: Int,
        onError: (AllEpisodesPagingSource.AllEpisodePagingError?) -> Unit,
        onPagerSource: (AllEpisodesPagingSource) -> Unit

    ): Flow<PagingData<Episode>> {
        // Pager runs this lambda on first collection and again after each invalidation, so
        // onPagerSource receives every new source and the caller has to keep the latest to
        // invalidate it later.
        return Pager(
            config = config,
            pagingSourceFactory = {
                AllEpisodesPagingSource(apiRepository,appRepository,podcastSettingsRepository,endpoint,podcastId, completedList, onError).also {
                    // also returns the same source after the callback, so Pager still gets the
                    // created instance.
                    onPagerSource.invoke(it)
                }
            }
        ).flow
    }

    override fun refreshEpisodesFromProgressList() {
        // Invalidating the current source makes Pager request a new one from finishInvalid and
        // reload from the first page.
        finishInvalid.invalidate()
    }

    override fun refreshPodcastFromFavorites() {
        followInvalid.invalidate()
    }

    override fun refreshLatestEpisodesFromFavorites() {
        newInvalid.invalidate()
    }

    override fun refreshDownloadedEpisodes() {
        downloadInvalid.invalidate()
    }

    override fun refreshAllEpisodesFromCategory() {
        TODO("Not yet implemented, dont think its possible")
    }

}
