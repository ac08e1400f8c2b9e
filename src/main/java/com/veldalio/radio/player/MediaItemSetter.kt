/*
 * Puts a single media item on the service's player, then updates the available commands from that
 * item's media type.
 */
package com.veldalio.radio.player

import androidx.media3.common.MediaItem

internal class MediaItemSetter(
    val service: NewPlayerService,
    val mediaItem: MediaItem
) {
    operator fun invoke() {
        service.replaceableForwardingPlayer.setMediaItem(mediaItem)
        service.setAvailableCommands(mediaItem.mediaMetadata.mediaType)
    }


}
