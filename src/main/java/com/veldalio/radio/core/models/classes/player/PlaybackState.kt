/*
 * Immutable snapshot of player status that stores the raw state as a PlayerState integer and
 * derives from it, together with playWhenReady, whether playback is active.
 */
package com.veldalio.radio.core.models.classes.player

private const val TIME_UNSET = -0x7fffffffffffffffL

class PlaybackState(
    private val playbackState: Int = PlayerState.STATE_IDLE.value,
    val playWhenReady: Boolean = false,
    val duration: Long = TIME_UNSET,
    val currentPosition: Long = 0,
    val playbackSpeed: Float = 1f,
    val mediaId: String? = null,
) {
    /**
     * True only when the state is buffering or ready and playWhenReady is set; for example, ready
     * with playWhenReady false gives false, and so does idle.
     */
    val isPlaying: Boolean
        get() {
            return (playbackState == PlayerState.STATE_BUFFERING.value
                    || playbackState == PlayerState.STATE_READY.value) && playWhenReady
        }
    val state: Int
        get() {
            return playbackState
        }
}
