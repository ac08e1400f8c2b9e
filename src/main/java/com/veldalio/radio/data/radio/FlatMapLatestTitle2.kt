/*
 * Emits exactly one pair to the collector: the stream type fixed at construction and the title of
 * the given schedule data, or null if that data is null.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class FlatMapLatestTitle2(
    private val dataStreamType: DataStreamType
) {
    suspend fun invoke(collector: FlowCollector<Pair<DataStreamType, String?>>, data: FirebaseScheduleData?) {
        collector.emitAll(flowOf(Pair(dataStreamType, data?.title)))
    }
}
