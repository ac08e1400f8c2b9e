package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem

/**
 * Inserts at index in both the player and playList so their positions stay aligned.
 */
internal fun ReplaceableForwardingPlayer.insertMediaItemJob(index: Int, mediaItem: MediaItem) {
    player.addMediaItem(index, mediaItem)
    playList.add(index, mediaItem)
}
