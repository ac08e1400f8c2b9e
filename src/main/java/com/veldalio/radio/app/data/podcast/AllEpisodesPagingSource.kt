/*
 * Pages through the episodes of one podcast for the Paging library, picking a loading strategy on
 * every load from the podcast's saved filter. For the Finished, Unfinished and Downloaded filters
 * it fetches the podcast's full ordered id list and narrows it against the completedList snapshot
 * or the locally downloaded episodes. It then pages that list by integer offsets, fetching each
 * slice by ids. For other filters it follows server endpoints, where each response names the next
 * endpoint. Each failure is returned as a LoadResult.Error and also passed to onError, and each
 * successful page sends onError(null).
 */
package com.veldalio.radio.app.data.podcast

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.veldalio.radio.app.settings.PodcastSettingsRepository
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.Settings
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PodcastOrder
import com.veldalio.radio.core.network.response.ResultWrapper
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import timber.log.Timber

class AllEpisodesPagingSource(
    private val apiRepository: ApiRepository,
    private val appRepository: AppRepository,
    private val podcastSettingsRepository: PodcastSettingsRepository,
    private val firstEndpoint: String,
    private val podcastId: Int,
    private val completedList: StateFlow<Map<Int, PodcastProgress>>,
    private val onError: (AllEpisodePagingError?) -> Unit
) : PagingSource<String, Episode>() {

    /**
     * Each subclass carries the Norwegian message shown to the user; findRightErrorToDisplay
     * chooses which one to raise.
     */
    sealed class AllEpisodePagingError(message: String) : Exception(message) {
        class UnPlayedError : AllEpisodePagingError("Du har hørt alle episoder.")
        class PlayedError : AllEpisodePagingError("Du har ikke hørt noen episoder.")
        class DownloadError : AllEpisodePagingError("Du har ikke lastet ned noen episoder.")
        class GenericError : AllEpisodePagingError("En feil oppstod")
        class DateError : AllEpisodePagingError("Ingen episoder publisert for denne måned")
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Episode> {
        val settings = podcastSettingsRepository.loadPodcastSettings(podcastId)
        // Settings are read again on every load, so a changed filter takes effect only when a new
        // load runs, and each load waits 250 ms first.
        delay(250)

        return if (settings?.filter is PodcastFilter.Finished ||
            settings?.filter is PodcastFilter.Unfinished ||
            settings?.filter is PodcastFilter.Downloaded
        ) {
            loadFilteredEpisodes(params)
        } else {
            loadAllEpisodes(params)
        }
    }

    private suspend fun loadFilteredEpisodes(params: LoadParams<String>): LoadResult<String, Episode> {
        return try {
            val settings = getSettings()
            // The completed map is read once per load, so progress that changes after this point
            // shows up only on the next load.
            val completedEpisodes = completedList.value

            Timber.tag("InitializeEpisode $podcastId").i(completedEpisodes.size.toString())

            // first() takes whatever the downloaded-episodes flow emits first, so the Downloaded
            // filter uses a snapshot, not a live list.
            val downloadedEpisodes =
                appRepository.podcastEpisodesFlow(CoroutineScope(Dispatchers.IO)).first()

            // When settings hold no episode-id endpoint template, the load fails with the generic
            // error.
            val episodeIdsEndpoint = getEpisodeIdsEndpoint(settings)
                ?: return LoadResult.Error(findRightErrorToDisplay(true))

            val episodeIdsResponse = apiRepository.getPodcastEpisodeIds(episodeIdsEndpoint)
            if (episodeIdsResponse is ResultWrapper.Success) {
                // A successful response with an empty body gives the filter-specific message
                // instead of the generic one.
                val episodeIds =
                    episodeIdsResponse.value.body() ?: return LoadResult.Error(
                        findRightErrorToDisplay(
                            false
                        )
                    )

                val filteredIds =
                    filterEpisodeIds(episodeIds, completedEpisodes, downloadedEpisodes)

                fetchEpisodesByIds(params, filteredIds)
            } else {
                LoadResult.Error(findRightErrorToDisplay(true))
            }
        } catch (e: Exception) {
            LoadResult.Error(findRightErrorToDisplay(true))
        }
    }

    private suspend fun loadAllEpisodes(params: LoadParams<String>): LoadResult<String, Episode> {
        val settings = podcastSettingsRepository.loadPodcastSettings(podcastId)

        Timber.i(
            "LoadAllEpisodes Happends!, " + buildEndpoint(
                settings?.filter,
                settings?.order
            )
        )
        return try {
            // On the first load the key is null, so the endpoint is built from settings; later
            // keys are the full endpoint strings returned by the server.
            val nextKey = params.key ?: buildEndpoint(settings?.filter, settings?.order)

            val response = apiRepository.getSinglePodcast(nextKey)

            if (response is ResultWrapper.Success) {
                val podcast = response.value
                // onEach changes each episode in place, copying the podcast title and ad metadata
                // onto it before the page is returned.
                val episodes = podcast.items?.onEach {
                    transformEpisodeData(it, podcast)
                }
                onError(null)
                // A null endpoint in the response becomes a null nextKey, which tells Paging there
                // are no more pages.
                return LoadResult.Page(
                    data = episodes ?: emptyList(),
                    prevKey = null,
                    nextKey = podcast.endpoint
                )
            } else {
                LoadResult.Error(findRightErrorToDisplay(true))
            }
        } catch (e: Exception) {
            LoadResult.Error(findRightErrorToDisplay(true))
        }
    }

    /**
     * For example, DESC order with a Date filter for year Y and month M gives firstEndpoint +
     * "?order=desc&year=Y&month=M".
     */
    private fun buildEndpoint(filter: PodcastFilter?, order: PodcastOrder?): String {
        val url = StringBuilder()
        url.append(firstEndpoint)
        order?.let {
            val orderText = if (order.order == PodcastOrder.Order.DESC) "desc" else "asc"
            url.append("?order=$orderText")
        }

        if (filter is PodcastFilter.Date && filter.year != null && filter.month != null) {
            url.append("&year=${filter.year}&month=${filter.month}")
        }
        return url.toString()
    }

    private suspend fun getSettings(): Settings? =
        appRepository.settingsByFlow.first()

    /**
     * The {id} placeholder is replaced with podcastId, and the lowercased enum name of the saved
     * order is appended. If no order is saved, "asc" is used, so podcast 42 in DESC order ends
     * with "?order=desc".
     */
    private suspend fun getEpisodeIdsEndpoint(settings: Settings?): String? {
        val podcastSettings = podcastSettingsRepository.loadPodcastSettings(podcastId)
        val podcastOrder = podcastSettings?.order
        return settings?.endpoints?.podcastEpisodeIds
            ?.replace("{id}", podcastId.toString())
            ?.plus("?order=${podcastOrder?.order?.name?.lowercase(Locale.ENGLISH) ?: "asc"}")
    }

    private suspend fun filterEpisodeIds(
        episodeIds: List<Int>,
        completedEpisodes: Map<Int, PodcastProgress>,
        downloadedEpisodes: List<Episode>
    ): List<Int> {
        val podcastSettings = podcastSettingsRepository.loadPodcastSettings(podcastId)
        val filter = podcastSettings?.filter
        // Finished and Unfinished only test whether an id is a key in the completed map; the
        // stored progress values are ignored.
        return when (filter) {
            is PodcastFilter.Unfinished -> episodeIds.filter { id -> !completedEpisodes.containsKey(id) }
            is PodcastFilter.Finished -> episodeIds.filter { id -> completedEpisodes.containsKey(id) }
            is PodcastFilter.Downloaded -> {
                // Each id is checked with a linear scan of the downloaded list, so the cost grows
                // with the product of both list sizes.
                val filteredEpisodeIds = episodeIds.filter { id ->
                    downloadedEpisodes.any { it.id == id }
                }
                // asReversed returns a reversed view of the filtered list when the saved order is
                // DESC; other filters keep the server's order.
                if (podcastSettings?.order?.order == PodcastOrder.Order.DESC) filteredEpisodeIds.asReversed()
                else filteredEpisodeIds
            }
            else -> episodeIds
        }
    }

    private suspend fun fetchEpisodesByIds(
        params: LoadParams<String>,
        episodeIds: List<Int>
    ): LoadResult<String, Episode> {
        val settings = appRepository.settingsByFlow.first()
        val episodesByIdsUrl = settings?.endpoints?.episodesByIds
            ?: return LoadResult.Error(findRightErrorToDisplay(true))

        // Paging keys are offsets into episodeIds
        val currentKey = params.key?.toIntOrNull() ?: 0
        // With 25 ids and loadSize 10, key "20" gives endKey 25, which loads ids 20 to 24 with
        // prevKey "10" and nextKey null. Key null starts at 0, with prevKey null and nextKey "10".
        val endKey = min(currentKey + params.loadSize, episodeIds.size)
        val idsToLoad =
            episodeIds.subList(fromIndex = currentKey, toIndex = endKey).joinToString(",")

        return try {
            // The comma-separated ids are appended straight onto the episodesByIds URL, so the
            // template must end where the id list begins.
            val responseList = apiRepository.getEpisodesByIds("$episodesByIdsUrl$idsToLoad")
            if (responseList is ResultWrapper.Success) {
                val response = responseList.value.body()
                Timber.i("ResponseList: $response")
                if (response != null) {
                    onError(null)
                    LoadResult.Page(
                        data = response,
                        prevKey = if (currentKey > 0) {
                            "${(currentKey - params.loadSize)}"
                        } else null,
                        nextKey = if (endKey < episodeIds.size) endKey.toString() else null
                    )
                } else if (episodeIds.isEmpty()) {
                    // The empty-list branch and the branch below return the same filter-specific
                    // error.
                    LoadResult.Error(findRightErrorToDisplay(forceGenericError = false))
                } else {
                    LoadResult.Error(findRightErrorToDisplay(forceGenericError = false))
                }
            } else {
                LoadResult.Error(findRightErrorToDisplay(true))
            }
        } catch (e: Exception) {
            LoadResult.Error(findRightErrorToDisplay(true))
        }
    }

    /**
     * A true flag always gives GenericError; otherwise the error follows the current filter, for
     * example Downloaded gives DownloadError. The settings are read again here, so the filter
     * matches the one current at the time of failure.
     */
    private suspend fun findRightErrorToDisplay(forceGenericError: Boolean = false): AllEpisodePagingError {
        val podcastSettings = podcastSettingsRepository.loadPodcastSettings(podcastId)
        if (forceGenericError) {
            // onError receives a separate GenericError instance from the one returned, though both
            // are the same type.
            onError(AllEpisodePagingError.GenericError())
            return AllEpisodePagingError.GenericError()
        }
        val result = when (podcastSettings?.filter) {
            is PodcastFilter.Unfinished -> AllEpisodePagingError.UnPlayedError()
            is PodcastFilter.Finished -> AllEpisodePagingError.PlayedError()
            is PodcastFilter.Downloaded -> AllEpisodePagingError.DownloadError()
            is PodcastFilter.AllEpisodes -> AllEpisodePagingError.GenericError()
            is PodcastFilter.Date -> AllEpisodePagingError.DateError()
            // The when is an expression with no else branch, so these cases cover every
            // PodcastFilter type plus the case where no settings are saved.
            null -> AllEpisodePagingError.GenericError()
        }
        onError(result)
        return result
    }

    /**
     * The episode is changed in place, so callers see the change through the same object.
     */
    private fun transformEpisodeData(episode: Episode, responseList: Podcast) {
        episode.podcastTitle = responseList.title
        episode.enrichedAdMetadata = responseList.enrichedAdMetadata
    }

    /**
     * A null refresh key makes every refresh start over, from the built endpoint or from offset 0.
     */
    override fun getRefreshKey(state: PagingState<String, Episode>): String? = null
}
