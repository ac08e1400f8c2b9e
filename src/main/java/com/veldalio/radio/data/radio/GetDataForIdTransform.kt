package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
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

/**
 * Live radio: each item of channel id becomes a radio output (dataForIdTransform2).
 */
internal fun Flow<MediaItem>.getDataForIdLiveTransform(
    id: Int,
    pair: DataStreamType,
    repository: DataStreamRepositoryImpl,
): Flow<DataStreamOutput> =
    flow {
        dataForIdTransform2(this@getDataForIdLiveTransform, id, pair, repository)
    }

/**
 * A podcast gives no output for a radio id (dataForIdTransform3 consumes the items).
 */
internal fun Flow<MediaItem>.getDataForIdPodcastTransform(): Flow<DataStreamOutput> =
    flow {
        dataForIdTransform3(this@getDataForIdPodcastTransform)
    }

/**
 * Unknown playback: every item becomes a plain output (dataForIdTransform4).
 */
internal fun Flow<MediaItem>.getDataForIdUnknownTransform(): Flow<DataStreamOutput> =
    flow {
        dataForIdTransform4(this@getDataForIdUnknownTransform)
    }
