/*
 * Drains MediaItem values without producing output; the wrapped downstream collector is stored,
 * but emit never forwards anything to it.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import kotlinx.coroutines.flow.FlowCollector

class DataForIdTransform3Collector(
    private val collector: FlowCollector<DataStreamOutput>
) : FlowCollector<MediaItem> {
    override suspend fun emit(value: MediaItem) {
        // Items are consumed without emitting anything
    }
}
