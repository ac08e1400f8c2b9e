/*
 * Implements ApiRepository by forwarding each request to ApiService, or, for tracker events, to
 * TrackerApiService. Each call runs inside safeApiCall with the injected dispatcher. Every method
 * returns a ResultWrapper, so callers get each outcome through one wrapper type. Some methods keep
 * the whole retrofit2 Response so the status and headers stay readable, while others return only
 * the parsed body. The class keeps no state beyond the two services and the dispatcher, so its
 * methods need no particular call order.
 */
package com.veldalio.radio.core.network.api

import com.veldalio.radio.core.models.classes.AppSettings
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.Settings
import com.veldalio.radio.core.models.classes.SpeechSearch
import com.veldalio.radio.core.network.model.AdCategoryInterestResponse
import com.veldalio.radio.core.network.model.DeviceAuth
import com.veldalio.radio.core.network.model.DeviceKeyRegistrationResponse
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.GetDeviceTokenResult
import com.veldalio.radio.core.network.model.HomeContentModel
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.model.PodcastCategoriesRank
import com.veldalio.radio.core.network.model.PodcastCategory
import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PostalCode
import com.veldalio.radio.core.network.model.SilentNotification
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.network.response.safeApiCall
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The dispatcher defaults to Dispatchers.IO, and passing a different one moves every service call
 * onto it. api is internal, so other code in the same module can reach the service directly, while
 * trackerApi stays private.
 */
class ApiRepositoryImpl(
    internal val api: ApiService,
    private val trackerApi: TrackerApiService,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ApiRepository {

    /**
     * Returns the full Response so the caller can check the HTTP status and headers before using
     * the AppSettings body. getSettingsV2 does the same for the Settings model.
     */
    override suspend fun getSettings(): ResultWrapper<Response<AppSettings>> =
        safeApiCall(dispatcher) { api.getApps() }

    override suspend fun getSettingsV2(): ResultWrapper<Response<Settings>> =
        safeApiCall(dispatcher) { api.getAppsV2() }

    override suspend fun getPodcasts(): ResultWrapper<List<PodcastCategory>> =
        safeApiCall(dispatcher) { api.getPodcasts() }

    override suspend fun getPodcasts(endpoint: String): ResultWrapper<List<Podcast>> =
        safeApiCall(dispatcher) { api.getPodcasts(endpoint) }

    override suspend fun getSinglePodcast(endpoint: String): ResultWrapper<Podcast> =
        safeApiCall(dispatcher) { api.getSinglePodcast(endpoint) }

    override suspend fun getEpisodesFromIds(ids: String): ResultWrapper<List<Episode>> =
        safeApiCall(dispatcher) { api.getEpisodesFromIds(ids) }

    override suspend fun getPodcastsFromIds(ids: String): ResultWrapper<List<Podcast>> =
        safeApiCall(dispatcher) {
            // A blank id string, such as "" or "  ", ends the block with an empty list and sends
            // no request. The labelled return leaves only the lambda, so safeApiCall still wraps
            // that empty list.
            if (ids.isBlank()) return@safeApiCall emptyList()
            api.getPodcastsFromIds(ids)
        }


    override suspend fun getPostalCode(code: String): ResultWrapper<List<PostalCode>> =
        safeApiCall(dispatcher) { api.getPostalCode(code) }

    override suspend fun getAdPrefs(): ResultWrapper<List<AdCategoryInterestResponse>> =
        safeApiCall(dispatcher) { api.getAdPrefs() }

    override suspend fun getAdPrefs(endpoint: String): ResultWrapper<Response<List<AdCategoryInterestResponse>>> =
        safeApiCall(dispatcher) { api.getAdPrefs(endpoint) }


    /**
     * The service answers with a list for the id, and only its first podcast is kept. An empty
     * list makes the [0] index throw inside the safeApiCall block.
     */
    override suspend fun getPodcastFromId(id: String): ResultWrapper<Podcast> =
        safeApiCall(dispatcher) { api.getPodcastFromId(id)[0] }

    override suspend fun getHomeContent(endpoint: String): ResultWrapper<List<HomeContentModel>> =
        safeApiCall(dispatcher) { api.getHomeContent(endpoint) }


    /**
     * The caller's timestamp is passed as the service's timeStamp argument, and the named
     * arguments keep the three strings from being swapped.
     */
    override suspend fun sendTrackerEvent(
        copyCode: String,
        userId: String,
        timestamp: String
    ): ResultWrapper<Unit> =
        safeApiCall(dispatcher) {
            // The service's first parameter keeps its default value
            trackerApi.sendTrackerEvent(copyCode = copyCode, userId = userId, timeStamp = timestamp)
            // Ending the block with Unit makes its result Unit whatever the tracker call returns,
            // which matches the declared ResultWrapper<Unit>.
            Unit
        }

    override suspend fun getLatestEpisodesOfPodcastIds(ids: String): ResultWrapper<List<Episode>> =
        safeApiCall(dispatcher) { api.getLatestEpisodesOfPodcastIds(ids) }

    /**
     * The ResponseBody is handed back unread, so the caller must read and close it; the Response
     * also carries the download's HTTP status.
     */
    override suspend fun downloadEpisode(endpoint: String): ResultWrapper<Response<ResponseBody>> =
        safeApiCall(dispatcher) { api.downloadEpisode(endpoint) }

    override suspend fun autoSearch(search: String): ResultWrapper<List<String>> =
        safeApiCall(dispatcher) { api.autoSearch(search) }

    override suspend fun searchPodcast(search: String): ResultWrapper<List<Podcast>> =
        safeApiCall(dispatcher) { api.searchPodcast(search) }

    override suspend fun searchSpeech(search: String): ResultWrapper<SpeechSearch> =
        safeApiCall(dispatcher) { api.searchSpeech(search) }

    override suspend fun qrPollForLoginToken(deviceAuth: DeviceAuth): ResultWrapper<Response<GetDeviceTokenResult>> =
        safeApiCall(dispatcher) { api.qrPollForLoginToken(deviceAuth) }

    /**
     * Callers pass nothing here, because the request body is always a DeviceAuth built with null.
     * qrPollForLoginToken and registerTokenWithDeviceKey instead send a DeviceAuth supplied by the
     * caller.
     */
    override suspend fun registerDeviceKey(): ResultWrapper<Response<DeviceKeyRegistrationResponse>> =
        safeApiCall(dispatcher) { api.registerDeviceKey(DeviceAuth(null)) }

    override suspend fun registerTokenWithDeviceKey(deviceAuth: DeviceAuth): ResultWrapper<Response<DeviceAuth>> =
        safeApiCall(dispatcher) { api.registerTokenWithDeviceKey(deviceAuth) }

    override suspend fun getUserNotification(url: String): ResultWrapper<Response<SilentNotification>> =
        safeApiCall(dispatcher) { api.getUserNotification(url) }

    override suspend fun getPodcastCategoriesRanked(): ResultWrapper<Response<List<PodcastCategoriesRank>>> =
        safeApiCall(dispatcher) { api.getPodcastCategoriesRank() }

    override suspend fun getChannels(endpoint: String): ResultWrapper<Response<List<RadioChannelItem>>> =
        safeApiCall(dispatcher) { api.getChannels(endpoint) }

    override suspend fun getPodcastCategories(endpoint: String): ResultWrapper<Response<List<PodcastCategory>>> =
        safeApiCall(dispatcher) { api.getPodcastCategories(endpoint) }

    override suspend fun getPodcastFilters(endpoint: String): ResultWrapper<Response<List<PodcastFilter.Date>>> =
        safeApiCall(dispatcher) { api.getPodcastFilters(endpoint) }

    /**
     * Returns episode ids as plain Ints inside the Response, not Episode objects. getEpisodesByIds
     * below returns full Episode records for an endpoint.
     */
    override suspend fun getPodcastEpisodeIds(endpoint: String): ResultWrapper<Response<List<Int>>> =
        safeApiCall(dispatcher) { api.getPodcastEpisodesIds(endpoint) }

    override suspend fun getEpisodesByIds(endpoint: String): ResultWrapper<Response<List<Episode>>> =
        safeApiCall(dispatcher) { api.getEpisodesByIds(endpoint) }

}
