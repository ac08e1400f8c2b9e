package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem

/**
 * Inserts the list at index in both the player and playList, keeping them aligned.
 */
internal fun ReplaceableForwardingPlayer.insertMediaItemsJob(index: Int, mediaItems: List<MediaItem>) {
    player.addMediaItems(index, mediaItems)
    playList.addAll(index, mediaItems)
}
