/*
 * Turns MediaItem updates for one radio channel into DataStreamOutputRadio values sent downstream.
 * If the item carries a TYPE extra, its own metadata is used. Otherwise the first channel record
 * from the repository supplies the title, subtitle, artwork and type. Both paths add the
 * last-played name and icon from pair.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.LiveRadio
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

class DataForIdTransform2Collector(
    private val collector: FlowCollector<DataStreamOutput>,
    private val id: Int,
    private val pair: DataStreamType,
    private val repository: DataStreamRepositoryImpl
) : FlowCollector<MediaItem> {
    override suspend fun emit(value: MediaItem) {
        val mediaMetadata = value.mediaMetadata
        val type = mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.TYPE")

        // Only items whose mediaId is "radio-" plus id pass, e.g. "radio-7" for id 7, and they
        // must also satisfy isDataNotNull; any other item is dropped.
        if (mediaMetadata.isDataNotNull() && value.mediaId == "radio-$id") {
            // Only the first value of the channel flow is read; if that flow completes empty, this
            // item produces no output.
            if (type == null) {
                // No type in the item's extras: fall back to the channel metadata
                repository.channelMetadataRepository.getChannelsFlowById(id).firstOrNull()?.let {
                    val title = it.title
                    // For music channels the artist takes the subtitle's place.
                    val subtitle = if (it.type == "music") it.artist else it.subtitle
                    // Music channels pass only the height query; other types also add ar=1x1.
                    val artworkUrl = if (it.type == "music") it.getImageUrl("?h=400") else it.getImageUrl("?h=400&ar=1x1")
                    val type = it.type
                    val metaContentId = it.metaContentId.toLong()
                    // pair must be a LiveRadio here or the cast throws ClassCastException; a null
                    // lastPlayed gives an empty name and icon.
                    val pairName = (pair as LiveRadio).lastPlayed?.name ?: ""
                    val pairIcon = (pair as LiveRadio).lastPlayed?.icon ?: ""
                    val musicId = mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.MUSIC_ID") ?: ""

                    DataStreamOutputRadio(title, subtitle, artworkUrl, type, metaContentId, id, pairName, pairIcon, "", musicId).apply {
                        collector.emit(this)
                    }
                }
            } else {
                val title = value.mediaMetadata.title?.toString() ?: ""
                val subtitle = value.mediaMetadata.subtitle?.toString() ?: ""
                val artworkUrl = value.mediaMetadata.artworkUri?.toString() ?: ""
                val type = value.mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.TYPE") ?: ""
                // Bundle.getLong returns 0 for a missing key, so -1 appears only when extras
                // itself is null.
                val metaContentId = value.mediaMetadata.extras?.getLong("com.veldalio.radio.app.services.source.METACONTENT_ID") ?: -1L
                val pairName = (pair as LiveRadio).lastPlayed?.name ?: ""
                val pairIcon = (pair as LiveRadio).lastPlayed?.icon ?: ""
                val musicId = value.mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.MUSIC_ID") ?: ""

                DataStreamOutputRadio(title, subtitle, artworkUrl, type, metaContentId, id, pairName, pairIcon, "", musicId).apply {
                    collector.emit(this)
                }
            }
        }
    }
}
