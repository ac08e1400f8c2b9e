/*
 * Declares the app's data-access operations over the backend: channels, podcasts, episodes,
 * settings, ad preferences, search, downloads, QR device login and tracker events. Every result is
 * wrapped in ResultWrapper. Methods whose payload is a retrofit Response also keep the HTTP
 * status, headers and error body, while the others expose only the decoded body.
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

import okhttp3.ResponseBody

import retrofit2.Response

interface ApiRepository {
    /**
     * Methods that take an endpoint receive a full or relative URL chosen by the caller rather
     * than a fixed path.
     */
    suspend fun getChannels(endpoint: String): ResultWrapper<Response<List<RadioChannelItem>>>
    suspend fun getPodcastCategories(endpoint: String): ResultWrapper<Response<List<PodcastCategory>>>
    suspend fun getPodcasts(endpoint: String): ResultWrapper<List<Podcast>>
    suspend fun getEpisodesByIds(endpoint: String): ResultWrapper<Response<List<Episode>>>
    suspend fun getSettings(): ResultWrapper<Response<AppSettings>>
    suspend fun getEpisodesFromIds(ids: String): ResultWrapper<List<Episode>>
    suspend fun getAdPrefs(): ResultWrapper<List<AdCategoryInterestResponse>>
    /**
     * This getAdPrefs overload reads from a caller-supplied URL and keeps the Response, while the
     * parameterless one returns only the decoded list.
     */
    suspend fun getAdPrefs(endpoint: String): ResultWrapper<Response<List<AdCategoryInterestResponse>>>
    suspend fun getPodcastFilters(endpoint: String): ResultWrapper<Response<List<PodcastFilter.Date>>>
    suspend fun getPodcastEpisodeIds(endpoint: String): ResultWrapper<Response<List<Int>>>
    /**
     * The service exposes the same settings path in two shapes, AppSettings and Settings, and
     * these two methods mirror that split.
     */
    suspend fun getSettingsV2(): ResultWrapper<Response<Settings>>
    /**
     * Returns one Podcast, whereas the matching service path yields a list for the same id.
     */
    suspend fun getPodcastFromId(id: String): ResultWrapper<Podcast>
    suspend fun getPodcasts(): ResultWrapper<List<PodcastCategory>>
    suspend fun getPostalCode(code: String): ResultWrapper<List<PostalCode>>
    suspend fun getSinglePodcast(endpoint: String): ResultWrapper<Podcast>
    suspend fun getPodcastsFromIds(ids: String): ResultWrapper<List<Podcast>>
    suspend fun getLatestEpisodesOfPodcastIds(ids: String): ResultWrapper<List<Episode>>
    suspend fun getHomeContent(endpoint: String): ResultWrapper<List<HomeContentModel>>
    suspend fun getUserNotification(url: String): ResultWrapper<Response<SilentNotification>>
    suspend fun getPodcastCategoriesRanked(): ResultWrapper<Response<List<PodcastCategoriesRank>>>
    suspend fun searchSpeech(search: String): ResultWrapper<SpeechSearch>
    suspend fun autoSearch(search: String): ResultWrapper<List<String>>
    suspend fun searchPodcast(search: String): ResultWrapper<List<Podcast>>
    /**
     * The payload is the raw ResponseBody, so the caller reads and closes the stream.
     */
    suspend fun downloadEpisode(endpoint: String): ResultWrapper<Response<ResponseBody>>

    // QR login API.
    suspend fun registerDeviceKey(): ResultWrapper<Response<DeviceKeyRegistrationResponse>>
    /**
     * Unlike the service call, registerDeviceKey takes no DeviceAuth here, so its request body is
     * built behind this interface; the other two QR calls pass DeviceAuth through.
     */
    suspend fun registerTokenWithDeviceKey(deviceAuth: DeviceAuth): ResultWrapper<Response<DeviceAuth>>
    suspend fun qrPollForLoginToken(deviceAuth: DeviceAuth): ResultWrapper<Response<GetDeviceTokenResult>>

    /**
     * Sends an ad tracker impression; success carries no payload, only Unit.
     */
    suspend fun sendTrackerEvent(copyCode: String, userId: String, timestamp: String): ResultWrapper<Unit>
}
