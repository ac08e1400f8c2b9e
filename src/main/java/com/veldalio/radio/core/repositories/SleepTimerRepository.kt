/*
 * Runs a sleep timer in milliseconds and emits the remaining time as a Flow; cancelTimer passes
 * stopPlaying = true unless told otherwise.
 */
package com.veldalio.radio.core.repositories

import kotlinx.coroutines.flow.Flow

interface SleepTimerRepository {
    fun isTimerActive(): Boolean
    fun startTimer(durationMillis: Long)
    fun zeroTimer()
    fun cancelTimer(stopPlaying: Boolean = true)
    fun onUpdateRemaining(): Flow<Long>
}
