/*
 * Turns each incoming Firebase data value into a radio output and passes it downstream. Each
 * output carries the last-played name and icon from the stream type and the program title held in
 * the pair.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.OfflineRadio
import kotlinx.coroutines.flow.FlowCollector

class TransformCollector1(
    private val collector: FlowCollector<DataStreamOutput>,
    private val dataStreamType: DataStreamType,
    private val pair: Pair<DataStreamType, String?>
) : FlowCollector<FirebaseData?> {
    override suspend fun emit(value: FirebaseData?) {
        // Null values are dropped, so downstream sees nothing until real data arrives.
        if (value != null) {
            // For type "music" the subtitle is the artist and the image gets "?h=400"; any other
            // type uses the subtitle and "?h=400&ar=1x1". The stream type must be an OfflineRadio,
            // or the cast throws ClassCastException.
            collector.emit(
                DataStreamOutputRadio(
                    title = value.title,
                    subtitle = if (value.type == "music") value.artist else value.subtitle,
                    imageUrl = value.getImageUrl(if (value.type == "music") "?h=400" else "?h=400&ar=1x1"),
                    type = value.type,
                    metaContentId = value.metaContentId.toLong(),
                    channelId = value.channelId,
                    name = (dataStreamType as OfflineRadio).lastPlayed?.name ?: "",
                    icon = dataStreamType.lastPlayed?.icon ?: "",
                    programTitle = pair.second ?: "",
                    musicId = value.musicId
                )
            )
        }
    }
}
