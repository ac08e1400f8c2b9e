/*
 * Wraps only a StateFlow of media items, with no last-played metadata.
 */
package com.veldalio.radio.core.sealed.data_stream_type

import androidx.media3.common.MediaItem
import kotlinx.coroutines.flow.StateFlow

data class Unknown(
    val flow: StateFlow<MediaItem>
) : DataStreamType()
