/*
 * Turns a stream of media items into display records. It emits one DataStreamOutput for each item
 * whose metadata passes isDataNotNull and silently drops the others.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun activeDataFlow(
    sourceFlow: Flow<MediaItem>,
): Flow<DataStreamOutput> =
    flow {
        sourceFlow.collect { mediaItem ->
            if (mediaItem.mediaMetadata.isDataNotNull()) {
                // Each missing title, subtitle, artwork URI or type extra becomes an empty string,
                // so the output never holds nulls.
                emit(
                    DataStreamOutput(
                        mediaItem.mediaMetadata.title?.toString().orEmpty(),
                        mediaItem.mediaMetadata.subtitle?.toString().orEmpty(),
                        mediaItem.mediaMetadata.artworkUri?.toString().orEmpty(),
                        mediaItem.mediaMetadata.extras?.getString(
                            "com.veldalio.radio.app.services.source.TYPE"
                        ).orEmpty(),
                    )
                )
            }
        }
    }
