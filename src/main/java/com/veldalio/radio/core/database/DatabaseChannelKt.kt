/*
 * Maps stored channel rows to network Channel models; JvmName fixes the Java class name.
 */
@file:JvmName("DatabaseChannelKt")

package com.veldalio.radio.core.database

import com.veldalio.radio.core.network.model.Channel

fun List<ChannelAndStreams>.asDomainModel(): List<Channel> {
    return map { channelAndStreams ->

        val  (channel, streams, images) = channelAndStreams

        // Streams and images are passed on as the same object references.
        Channel(
            channelId = channel.channelId,
            name = channel.name,
            mainColor = channel.mainColor,
            policy = channel.policy,
            jsonString = channel.jsonString,
            stationType = channel.stationType,
            stationId = channel.stationId,
            nielsenChannelId = channel.nielsenChannelId,
            streams = streams,
            images = images
        )
    }
}
