/*
 * Live source pairing a `MediaItem` `StateFlow`, which always holds a current value, with optional
 * last-played metadata.
 */
package com.veldalio.radio.core.sealed.data_stream_type

import androidx.media3.common.MediaItem

import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata

import kotlinx.coroutines.flow.StateFlow

data class LiveRadio(val flow : StateFlow<MediaItem>, val lastPlayed : RadioPlayableMetadata?): DataStreamType()
