/*
 * Emits the sleep timer's remaining time into the connection's sleepTimer flow.
 */
package com.veldalio.radio.core.common

internal suspend fun emitSleepTimer(
    outer: NewMusicServiceConnectionImpl,
    remainingTime: Long
) {
    outer.sleepTimer.emit(remainingTime)
}
