/*
 * Bridges a nullable media item stream to DataStreamOutput by giving each item to
 * ActiveDataPairCollector, together with this flow's collector, the stream type, the entries pair
 * and the repository.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun activeDataPairFlow(
    sourceFlow: Flow<MediaItem?>,
    dataStreamType: DataStreamType,
    entries: Pair<List<MediaItem>, MediaItem>,
    scope: DataStreamRepositoryImpl
): Flow<DataStreamOutput> =
    flow {
        // The returned flow is cold: collection starts only when a consumer collects it, and it
        // ends when the source completes.
        sourceFlow.collect(
            ActiveDataPairCollector(this, dataStreamType, entries, scope)
        )
    }
