/*
 * Links a channel and a podcast by id and name; all fields are nullable.
 */
package com.veldalio.radio.core.models.classes

data class SpeechSearch(
    val channelId: Int?,
    val channelName: String?,
    val podcastId: Int?,
    val podcastTitle: String?
)
