package com.veldalio.radio.player

/**
 *
 * Handles the action updates events of the player
 *
 * @property service
 */
class PlayerChangeActionUpdate(
    private val service: NewPlayerService,
    private val playbackState: Int,
    private val playWhenReady: Boolean
) {

    /**
     * Passes the playback state and play-when-ready flag to the widget handler unchanged.
     */
    suspend fun run() {
        service.widgetPlayerHandler.updateActionUpdate(playbackState, playWhenReady)
    }
}
