/*
 * Runs the given MediaItem flow through a DataForIdTransform2Collector, which emits
 * DataStreamOutputRadio values for the matching radio channel to this collector.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<DataStreamOutput>.dataForIdTransform2(
    flow: Flow<MediaItem>,
    id: Int,
    pair: DataStreamType,
    repository: DataStreamRepositoryImpl
) {
    // Suspends until the source flow completes.
    flow.collect(DataForIdTransform2Collector(this@dataForIdTransform2, id, pair, repository))
}
