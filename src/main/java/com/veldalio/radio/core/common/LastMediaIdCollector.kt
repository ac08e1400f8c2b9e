/*
 * Logs each last-played metadata value and forwards only its mediaId, when present, to the
 * connection's _lastMediaId flow.
 */
package com.veldalio.radio.core.common

import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class LastMediaIdCollector(
    private val outer: NewMusicServiceConnectionImpl
) : FlowCollector<PlayableMetadata?> {
    override suspend fun emit(value: PlayableMetadata?) {
        Timber.i("LastPlayedStatus $value")
        // A null value or a null mediaId emits nothing at all.
        if (value != null) {
            if (value.mediaId != null) {
                outer._lastMediaId.emit(value.mediaId)
            }
        }
    }
}
