/*
 * Describes a channel with its streams, images, colour, policy and station identifiers; no field
 * is nullable.
 */
package com.veldalio.radio.core.network.model

data class Channel(
    val channelId: Int,
    val name: String,
    val streams: ChannelStreams,
    val images: ChannelImages,
    val mainColor: String,
    val policy: String,
    val jsonString: String,
    val stationId: String,
    val stationType: String,
    val nielsenChannelId: String,
)
