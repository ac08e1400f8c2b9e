/*
 * Converts each non-null FirebaseData from an offline channel flow into a DataStreamOutputRadio
 * and forwards it to a downstream collector; channel name and icon come from the stored
 * last-played item, not from the incoming data.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.OfflineRadio

import kotlinx.coroutines.flow.FlowCollector

internal class GetDataForIdOutputCollector(
    private val collector: FlowCollector<DataStreamOutput>,
    private val pair: DataStreamType
) : FlowCollector<FirebaseData?> {
    override suspend fun emit(value: FirebaseData?) {
        // Null values are dropped, so nothing is sent downstream for them.
        value?.let {
            val title = it.title
            // For type "music" the artist stands as subtitle and the image query asks only for
            // height 400; any other type uses the subtitle field and also requests a 1x1 aspect
            // ratio.
            val subTitle = if (it.type == "music") {
                it.artist
            } else {
                it.subtitle
            }
            val image = it.getImageUrl(
                if (it.type == "music") {
                    "?h=400"
                } else {
                    "?h=400&ar=1x1"
                }
            )

            val type = it.type
            val metaContentId = it.metaContentId.toLong()
            val channelId = it.channelId
            // Requires pair to be an OfflineRadio, as the OfflineRadio branch of
            // getDataForIdFlatMapLatest passes; another subtype makes the cast throw, and without
            // a last-played item the name falls back to an empty string.
            val channelName = (pair as OfflineRadio).lastPlayed?.name ?: ""
            // pair is smart-cast by the line above, so lastPlayed is read without another cast.
            val channelIcon = pair.lastPlayed?.icon ?: ""
            val channelSlug = ""
            val musicId = it.musicId

            collector.emit(
                DataStreamOutputRadio(
                    title,
                    subTitle,
                    image,
                    type,
                    metaContentId,
                    channelId,
                    channelName,
                    channelIcon,
                    channelSlug,
                    musicId
                )
            )
        }
    }
}
