package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.RadioChannelItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspendable `(FlowCollector<RadioChannelItem>) -> Unit` transform that collects the source
 * flow of channel lists and emits the channel matching [channelId] to the given collector.
 *
 * @property thisTransform The source [Flow] of channel lists to be transformed.
 * @property channelId The specific ID to find and emit from the source flow.
 */
internal class DetailedTransformLambda(
    private val thisTransform: Flow<List<RadioChannelItem>>,
    private val channelId: Int
) {
    suspend operator fun invoke(collector: FlowCollector<RadioChannelItem>) {
        // Suspends until the source flow completes or is cancelled; each upstream list yields at
        // most one channel downstream.
        thisTransform.collect(DetailedTransformCollector(collector, channelId))
    }
}
