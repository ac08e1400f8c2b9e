/*
 * Retrofit call that reports an ad impression; the type defaults to linear, and since there is no
 * return type an HTTP error surfaces as an exception.
 */
package com.veldalio.radio.core.network.api

import retrofit2.http.GET
import retrofit2.http.Query

interface TrackerApiService {

    @GET("/Prod/ais-impressions-ingest")
    suspend fun sendTrackerEvent(
        @Query("type") type: String = "linear",
        @Query("copycode") copyCode: String,
        @Query("userid") userId: String,
        @Query("timestamp") timeStamp: String
    )
}
