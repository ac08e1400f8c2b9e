/*
 * Appends items to the wrapped player and to playList in the same order.
 */
package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem

internal fun ReplaceableForwardingPlayer.addMediaItemsJob(mediaItems: List<MediaItem>) {
    player.addMediaItems(mediaItems)
    playList.addAll(mediaItems)
}
