/*
 * Retrofit interface describing the backend's HTTP calls. Methods with @Url take any endpoint and
 * override the base URL. Methods with @Path insert an encoded value into a fixed template, and
 * @Query values are appended as parameters. Methods returning Response<T> hand back non-2xx
 * replies as data, while methods returning the body type directly throw HttpException for them.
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

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @GET
    suspend fun getChannels(@Url endpoint: String): Response<List<RadioChannelItem>>
    /**
     * This parameterless overload uses a fixed path and throws on HTTP errors instead of returning
     * a Response.
     */
    @GET("/metacontent/channels")
    suspend fun getChannels(): List<RadioChannelItem>
    @GET
    suspend fun getPodcastCategories(@Url endpoint: String): Response<List<PodcastCategory>>
    @GET
    suspend fun getPodcasts(@Url endpoint: String): List<Podcast>
    @GET
    suspend fun getEpisodesByIds(@Url endpoint: String): Response<List<Episode>>
    @GET("/metacontent/podcastitems/{ids}")
    suspend fun getEpisodesFromIds(@Path("ids") ids: String): List<Episode>

    /**
     * Both this call and getAppsV2 request the same path with os=android by default; they differ
     * only in the model the JSON is decoded into.
     */
    @GET("/metacontent/settings/v2")
    suspend fun getApps(
        @Query("os") os: String = "android"
    ): Response<AppSettings>

    /**
     * The leading slash makes each fixed path resolve from the host root, dropping any path
     * segment in the base URL.
     */
    @GET("/adPrefs")
    suspend fun getAdPrefs(): List<AdCategoryInterestResponse>

    @GET
    suspend fun getAdPrefs(@Url endpoint: String): Response<List<AdCategoryInterestResponse>>
    @GET
    suspend fun getPodcastFilters(@Url endpoint: String): Response<List<PodcastFilter.Date>>
    @GET
    suspend fun getPodcastEpisodesIds(@Url endpoint: String): Response<List<Int>>

    @GET("/metacontent/settings/v2")
    suspend fun getAppsV2(
        @Query("os") os: String = "android"
    ): Response<Settings>

    /**
     * Returns a list even though a single id is given.
     */
    @GET("/metacontent/podcasts/{id}")
    suspend fun getPodcastFromId(@Path("id") id: String): List<Podcast>

    @GET("/metacontent/podcasts/v2")
    suspend fun getPodcasts(): List<PodcastCategory>

    @GET("/postalcode/{code}")
    suspend fun getPostalCode(@Path("code") code: String): List<PostalCode>

    @GET
    suspend fun getSinglePodcast(@Url endpoint: String): Podcast

    @GET("/metacontent/podcasts/{ids}")
    suspend fun getPodcastsFromIds(@Path("ids") ids: String): List<Podcast>

    @GET("/metacontent/latestepisodes/{ids}")
    suspend fun getLatestEpisodesOfPodcastIds(@Path("ids") ids: String): List<Episode>

    @GET
    suspend fun getHomeContent(@Url endpoint: String): List<HomeContentModel>

    @GET
    suspend fun getUserNotification(@Url url: String): Response<SilentNotification>

    @GET("/metacontent/podcastcategories/ranked")
    suspend fun getPodcastCategoriesRank(): Response<List<PodcastCategoriesRank>>

    /**
     * Unlike the podcast search paths below, speech search sends its text as a query parameter.
     */
    @GET("/speech/search")
    suspend fun searchSpeech(@Query("query") query: String): SpeechSearch

    /**
     * The search text is percent-encoded into the path, so spaces or slashes in it stay within one
     * segment.
     */
    @GET("/metacontent/podcast/search/auto/{search}")
    suspend fun autoSearch(@Path("search") search: String): List<String>

    @GET("/metacontent/podcast/search/{search}")
    suspend fun searchPodcast(@Path("search") search: String): List<Podcast>

    @Streaming
    @GET
    suspend fun downloadEpisode(@Url endpoint: String): Response<ResponseBody>

    // QR login API.
    @Headers("Content-Type: application/json")
    @POST("/device-auth/new-device")
    suspend fun registerDeviceKey(@Body deviceAuth: DeviceAuth): Response<DeviceKeyRegistrationResponse>

    /**
     * Each QR login call posts a DeviceAuth as JSON, and the explicit header fixes the content
     * type for these requests.
     */
    @Headers("Content-Type: application/json")
    @POST("/device-auth/set-token")
    suspend fun registerTokenWithDeviceKey(@Body deviceAuth: DeviceAuth): Response<DeviceAuth>

    @Headers("Content-Type: application/json")
    @POST("/device-auth/get-token")
    suspend fun qrPollForLoginToken(@Body deviceAuth: DeviceAuth): Response<GetDeviceTokenResult>
}
