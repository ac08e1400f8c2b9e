/*
 * Forwards channel lists into the connection's _channels flow, dropping empty lists so they are
 * never emitted downstream.
 */
package com.veldalio.radio.core.common

import com.veldalio.radio.core.models.classes.RadioChannelItem
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelsCollector(
    private val outer: NewMusicServiceConnectionImpl
) : FlowCollector<List<RadioChannelItem>> {
    override suspend fun emit(value: List<RadioChannelItem>) {
        if (value.isNotEmpty()){
            outer._channels.emit(value)
        }

    }
}
