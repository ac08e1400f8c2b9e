package com.veldalio.radio.player

import androidx.media3.common.MediaItem

/**
 * Setup of the media item on the replacable player
 *
 * @property service
 * @property item
 * @property episodeTime
 */
class MediaItemSetup(
    private val service: NewPlayerService,
    private val item: MediaItem,
    private val episodeTime: Any) {

    fun run(){
        // episodeTime must be a Number, or the cast throws. For example, Int 30000 becomes a
        // 30000L ms start position.
        service.replaceableForwardingPlayer.setMediaItem(item, (episodeTime as Number).toLong())
        // The available commands follow the media type of the new item.
        service.setAvailableCommands(item.mediaMetadata.mediaType)
    }

}
