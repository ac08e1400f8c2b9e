/*
 * Supplies stream data as Flows from suspend calls: one for the active stream, and plain or
 * detailed output for a given Int id.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed
import kotlinx.coroutines.flow.Flow

interface DataStreamRepository {
    suspend fun getDataForActiveData(): Flow<DataStreamOutput>
    suspend fun getDetailedDataForId(id: Int): Flow<DataStreamOutputRadioDetailed>
    suspend fun getDataForId(id: Int): Flow<DataStreamOutput>
}
