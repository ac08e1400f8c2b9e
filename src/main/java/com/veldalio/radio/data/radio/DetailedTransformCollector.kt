package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.RadioChannelItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector that searches each received list of channels for a specific channel ID
 * and emits the first match, if any, to the downstream collector.
 *
 * @property collector The downstream collector that will receive the final, filtered [RadioChannelItem].
 * @property channelId The specific ID to find the channel.
 */
internal class DetailedTransformCollector(
    private val collector: FlowCollector<RadioChannelItem>,
    private val channelId: Int
) : FlowCollector<List<RadioChannelItem>> {

    override suspend fun emit(value: List<RadioChannelItem>) {
        // The first match wins when ids repeat, and a list without the id emits nothing, so
        // downstream can see fewer items than upstream lists.
        val foundChannel = value.firstOrNull { it.id == channelId }
        if (foundChannel != null) {
            collector.emit(foundChannel)
        }
    }
}
