/*
 * Runs the given MediaItem flow to completion through a DataForIdTransform3Collector, which emits
 * nothing to this collector.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<DataStreamOutput>.dataForIdTransform3(
    flow: Flow<MediaItem>
) {
    flow.collect(DataForIdTransform3Collector(this@dataForIdTransform3))
}
