/*
 * Maps each media item from the player into a radio output for the collector, choosing between two
 * sources. Items whose metadata extras carry a source type are converted from their own metadata.
 * All other items fall back to the channel's current data, fetched from the repository by the
 * last-played channel id. The stream type must be a LiveRadio on either path, or the cast throws
 * ClassCastException.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.LiveRadio
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

class TransformCollector2(
    private val collector: FlowCollector<DataStreamOutput>,
    private val dataStreamType: DataStreamType,
    private val pair: Pair<DataStreamType, String?>,
    private val repository: DataStreamRepositoryImpl
) : FlowCollector<MediaItem> {
    override suspend fun emit(value: MediaItem) {
        // Items that fail isDataNotNull() are ignored entirely.
        if (value.mediaMetadata.isDataNotNull()) {
            if (value.mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.TYPE") != null) {
                // Missing text fields default to an empty string and missing ids to -1; for
                // example, absent extras give a metaContentId of -1. The program title comes from
                // the pair.
                collector.emit(
                    DataStreamOutputRadio(
                        title = (value.mediaMetadata.title ?: "").toString(),
                        subtitle = (value.mediaMetadata.subtitle ?: "").toString(),
                        imageUrl = value.mediaMetadata.artworkUri?.toString() ?: "",
                        type = value.mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.TYPE") ?: "",
                        metaContentId = value.mediaMetadata.extras?.getLong("com.veldalio.radio.app.services.source.METACONTENT_ID") ?: -1,
                        channelId = (dataStreamType as LiveRadio).lastPlayed?.channelId ?: -1,
                        name = dataStreamType.lastPlayed?.name ?: "",
                        icon = dataStreamType.lastPlayed?.icon ?: "",
                        programTitle =  pair.second ?: "",
                        musicId = value.mediaMetadata.extras?.getString("com.veldalio.radio.app.services.source.MUSIC_ID") ?: ""
                    )
                )
            } else {
                // Without a last-played channel id there is nothing to look up, so this emit
                // returns with no output.
                val channelId = (dataStreamType as LiveRadio).lastPlayed?.channelId ?: return
                // Only the first value of the channel flow is taken; an empty flow or a null value
                // yields null, and nothing is emitted.
                val channel = repository.channelMetadataRepository.getChannelsFlowById(channelId).firstOrNull()
                if (channel != null) {
                    // On this path the program title stays empty, and the subtitle and image
                    // suffix follow the music rule: "music" uses the artist and "?h=400", any
                    // other type uses the subtitle and "?h=400&ar=1x1".
                    collector.emit(
                        DataStreamOutputRadio(
                            title = channel.title,
                            subtitle = if (channel.type == "music") channel.artist else channel.subtitle,
                            imageUrl = channel.getImageUrl(if (channel.type == "music") "?h=400" else "?h=400&ar=1x1"),
                            type = channel.type,
                            metaContentId = channel.metaContentId.toLong(),
                            channelId = channelId,
                            name = dataStreamType.lastPlayed?.name ?: "",
                            icon = dataStreamType.lastPlayed?.icon ?: "",
                            programTitle = "",
                            musicId = channel.musicId
                        )
                    )
                }
            }
        }
    }
}
