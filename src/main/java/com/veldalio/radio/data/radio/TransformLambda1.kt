/*
 * Collects the given Firebase data flow into the target collector through a TransformCollector1,
 * so each non-null value becomes a radio output. invoke suspends until the flow completes or is
 * cancelled.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TransformLambda1(
    private val flow: Flow<FirebaseData?>,
    private val dataStreamType: DataStreamType,
    private val pair: Pair<DataStreamType, String?>
) {
    suspend fun invoke(collector: FlowCollector<DataStreamOutput>) {
        flow.collect(TransformCollector1(collector, dataStreamType, pair))
    }
}
