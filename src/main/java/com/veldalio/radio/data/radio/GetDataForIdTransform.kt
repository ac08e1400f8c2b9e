package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun Flow<FirebaseData?>.getDataForIdTransform(
    pair: DataStreamType
): Flow<DataStreamOutput> =
    flow {
        // Emits from the flow builder's own coroutine, so each non-null upstream item yields one
        // output.
        collect(GetDataForIdOutputCollector(this, pair))
    }
