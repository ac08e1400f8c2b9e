package com.veldalio.radio.player.utils

import kotlin.math.min

/**
 * Moves the media item in the wrapped player and in the local playlist.
 */
internal fun ReplaceableForwardingPlayer.moveMediaItemNow(currentIndex: Int, newIndex: Int) {
    player.moveMediaItem(currentIndex, newIndex)
    val size = playList.size - 1
    // Mirrors the player's move; newIndex is capped by the size after removal.
    playList.add(min(newIndex, size), playList.removeAt(currentIndex))
}
