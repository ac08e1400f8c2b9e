package com.veldalio.radio.player

import androidx.media3.common.MediaItem
import kotlinx.coroutines.CoroutineScope

/**
 * The block LoginStatusCollector launches on the main scope after a log-in: it puts the restored
 * item on the player at [position] (C.TIME_UNSET for the default position) through MediaItemSetup.
 */
internal class OnCreateMediaItemBlock(
    private val _mediaItem: MediaItem,
    private val position: Any,
    private val service: NewPlayerService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        MediaItemSetup(service, _mediaItem, position).run()
    }
}
