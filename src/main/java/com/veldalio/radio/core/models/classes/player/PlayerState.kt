/*
 * Player states with integer codes one to four, stored as raw values in PlaybackState.
 */
package com.veldalio.radio.core.models.classes.player

enum class PlayerState(val value: Int) {
    STATE_IDLE(1),
    STATE_BUFFERING(2),
    STATE_READY(3),
    STATE_ENDED(4)
}
