/*
 * Wraps a StateFlow of media items with nullable last-played metadata as one DataStreamType case.
 */
package com.veldalio.radio.core.sealed.data_stream_type

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.playable_metadata.UnWiredPlayableMetadata
import kotlinx.coroutines.flow.StateFlow

data class Podcast(
    val flow: StateFlow<MediaItem>,
    val lastPlayed: UnWiredPlayableMetadata?
) : DataStreamType()
