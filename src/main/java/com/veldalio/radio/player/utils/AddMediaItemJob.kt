/*
 * Appends an item to the wrapped player, then mirrors it in playList.
 */
package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem

internal fun ReplaceableForwardingPlayer.addMediaItemJob(mediaItem: MediaItem) {
    player.addMediaItem(mediaItem)
    playList.add(mediaItem)
}
