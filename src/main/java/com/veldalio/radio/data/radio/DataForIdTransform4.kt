/*
 * Collects the MediaItem flow with a DataForIdTransform4Collector, which maps each item to a plain
 * DataStreamOutput sent to this collector.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<DataStreamOutput>.dataForIdTransform4(
    flow: Flow<MediaItem>
) {
    flow.collect(DataForIdTransform4Collector(this@dataForIdTransform4))
}
