/*
 * Routes a stream type to the transform for its variant and re-emits everything that transform
 * produces into the receiving collector, so one downstream sees a single DataStreamOutput stream
 * whatever the variant.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.LiveRadio
import com.veldalio.radio.core.sealed.data_stream_type.OfflineRadio
import com.veldalio.radio.core.sealed.data_stream_type.Podcast
import com.veldalio.radio.core.sealed.data_stream_type.Unknown

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<DataStreamOutput>.getDataForIdFlatMapLatest(
    it: DataStreamType,
    id: Int,
    dataStreamRepositoryImpl: DataStreamRepositoryImpl,
) {
    // Only the LiveRadio branch uses id and the repository; emitAll suspends until the selected
    // flow completes or the caller is cancelled.
    emitAll(
        when (it) {
            is OfflineRadio -> it.flow.getDataForIdTransform(it)
            is LiveRadio -> it.flow.getDataForIdLiveTransform(id, it, dataStreamRepositoryImpl)
            is Podcast -> it.flow.getDataForIdPodcastTransform()
            is Unknown -> it.flow.getDataForIdUnknownTransform()
        }
    )
}
