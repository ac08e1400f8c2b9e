package com.veldalio.radio.player.utils

/**
 * Tells the player to start or resume playback now.
 */
internal fun ReplaceableForwardingPlayer.playNow() {
    // Items whose media id contains "radio" jump to the default position before playing.
    if (player.currentMediaItem?.mediaId?.contains("radio") == true) {
        // Restarts from the item's default position rather than where it was paused.
        player.seekToDefaultPosition()
    }
    player.play()
}
