/*
 * Builds podcast display records from a media item stream. When an item's metadata passes
 * isDataNotNull, the output is built from that metadata. Otherwise it falls back to the last
 * played entry stored on the Podcast stream type. In the fallback, both episodes and clips are
 * tagged "clip", but only episodes carry their real episode id.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputUnWired
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.Podcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * dataStreamType must be a Podcast, because both branches cast it unchecked. Any other type throws
 * ClassCastException on the first collected item.
 */
internal fun podcastDataFlow(
    sourceFlow: Flow<MediaItem>,
    dataStreamType: DataStreamType
): Flow<DataStreamOutput> =
    flow {
        sourceFlow.collect { mediaItem ->
            when (mediaItem.mediaMetadata.isDataNotNull()) {
                true -> {
                    // Duration comes from the stored last played metadata, not from the media
                    // item, and is 0 when absent. For the episode id, a media id "x-42-y" splits
                    // into ["x","42","y"] and yields 42. A media id with no dash, or a non-numeric
                    // second part, yields -1.
                    emit(
                        DataStreamOutputUnWired(
                            mediaItem.mediaMetadata.title?.toString().orEmpty(),
                            mediaItem.mediaMetadata.subtitle?.toString().orEmpty(),
                            mediaItem.mediaMetadata.artworkUri?.toString().orEmpty(),
                            mediaItem.mediaMetadata.extras?.getString(
                                "com.veldalio.radio.app.services.source.TYPE"
                            ).orEmpty(),
                            (dataStreamType as Podcast).lastPlayed?.duration?.toLong() ?: 0,
                            // Episode id is the second dash-separated part of the media id
                            dataStreamType.lastPlayed?.mediaId
                                ?.split("-")?.getOrNull(1)?.toIntOrNull() ?: -1
                        )
                    )
                }
                false -> {
                    // A null lastPlayed has a null title, so it fails this check, just as a blank
                    // title does. In that case the item produces no output.
                    if (!(dataStreamType as Podcast).lastPlayed?.title.isNullOrBlank()) {
                        // A lastPlayed of any subtype other than these two matches neither branch
                        // and emits nothing.
                        when (val metadata = dataStreamType.lastPlayed) {
                            is EpisodePlayableMetadata -> {
                                emit(
                                    DataStreamOutputUnWired(
                                        metadata.title,
                                        metadata.subtitle,
                                        metadata.image,
                                        "clip",
                                        metadata.duration.toLong(),
                                        metadata.episodeId
                                    )
                                )
                            }
                            is ClipPlayableMetadata -> {
                                // Clips always get episode id 0, which differs from the -1 used
                                // when a media id cannot be parsed.
                                emit(
                                    DataStreamOutputUnWired(
                                        metadata.title,
                                        metadata.subtitle,
                                        metadata.image,
                                        "clip",
                                        metadata.duration.toLong(),
                                        0
                                    )
                                )
                            }
                        }
                    }

                }
            }
        }
    }
