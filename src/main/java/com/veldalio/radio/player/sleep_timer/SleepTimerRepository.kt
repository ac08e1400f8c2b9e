package com.veldalio.radio.player.sleep_timer

import kotlinx.coroutines.flow.Flow

/**
 * Sleep timer countdown timer/alarm
 */
interface SleepTimerRepository {

    /**
     * @return true if the sleep timer has been started and hasn't finished.
     */
    val isTimerActive: Boolean

    /**
     * Emits the remaining millis until the timer stops.
     */
    fun onUpdateRemaining(): Flow<Long>

    /**
     * @param durationMillis Milliseconds until the timer should stop playback
     */
    fun startTimer(durationMillis: Long)

    /**
     * Method for zeroing old timer
     */
    fun zeroTimer()

    /**
     * Cancels an active timer.
     * @param stopPlaying By default stops playing stream after cancelling the timer, call with false argument to keep playing after timer has been cancelled
     */

    fun cancelTimer(stopPlaying: Boolean = true)
}
