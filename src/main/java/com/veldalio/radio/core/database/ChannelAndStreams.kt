/*
 * Query result shape: Room flattens channel, stream and image fields into one row's columns.
 */
package com.veldalio.radio.core.database

import androidx.room.Embedded
import com.veldalio.radio.core.network.model.ChannelImages
import com.veldalio.radio.core.network.model.ChannelStreams

data class ChannelAndStreams(
    @Embedded val channel: DatabaseChannel,
    @Embedded val streams: ChannelStreams,
    @Embedded val images: ChannelImages
)
