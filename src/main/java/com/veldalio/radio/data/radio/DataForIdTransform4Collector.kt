/*
 * Maps each incoming MediaItem to a DataStreamOutput built from its title, subtitle, artwork URI
 * and TYPE extra, then emits it downstream without filtering.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import kotlinx.coroutines.flow.FlowCollector

class DataForIdTransform4Collector(
    private val collector: FlowCollector<DataStreamOutput>
) : FlowCollector<MediaItem> {
    override suspend fun emit(value: MediaItem) {
        val title = value.mediaMetadata.title?.toString() ?: ""
        val subtitle = value.mediaMetadata.subtitle?.toString() ?: ""
        val artworkUrl = value.mediaMetadata.artworkUri?.toString() ?: ""
        // Missing metadata or extras become empty strings, so each field passed on is non-null.
        val type = value.mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.TYPE") ?: ""

        DataStreamOutput(title, subtitle, artworkUrl, type).apply {
            collector.emit(this)
        }
    }
}
