package com.veldalio.radio.core.models.classes

/**
 * A channel's Nielsen measurement ids, as sent with the channel list.
 */
data class NielsenProperties(
    val channelId: String?,
    val stationId: String?,
    val stationType: String?
)
