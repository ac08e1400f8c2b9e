/*
 * Relays each current-media value unchanged into the connection's _currentMedia flow, null
 * included, so collectors also see cleared media.
 */
package com.veldalio.radio.core.common

import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentMediaCollector(
    private val outer: NewMusicServiceConnectionImpl
) : FlowCollector<PlayableMetadata?> {
    override suspend fun emit(value: PlayableMetadata?) {
        outer._currentMedia.emit(value)
    }
}
