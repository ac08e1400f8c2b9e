/*
 * Runs one sleep-timer countdown on a background coroutine and publishes the remaining
 * milliseconds through a state flow. startTimer replaces any running countdown, cancelTimer stops
 * it and posts 0 or -1, and observers read the values through onUpdateRemaining.
 */
package com.veldalio.radio.player.sleep_timer

import com.veldalio.radio.core.repositories.SleepTimerRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SleepTimerRepositoryImpl : SleepTimerRepository {
    private var timerJob: Job? = null
    private val publicRemainingTime = MutableStateFlow(0L)


    override fun startTimer(durationMillis: Long) {
        // A zero or negative duration is treated as a cancel, not a countdown.
        if (durationMillis <=0) {
            cancelTimer()
            return
        }
        synchronized(this) { timerJob?.cancel() }
        // Count down in steps of at most one second, publishing the remaining time after each step
        timerJob = CoroutineScope(Dispatchers.IO).launch {
            var remaining = durationMillis
            do {
                // For 2500 ms this waits 1000, 1000 and then 500, publishing 1500, 500 and finally
                // 0.
                delay(if (remaining >=  1000) 1000 else remaining)
                remaining -= if (remaining >=  1000) 1000 else remaining
                synchronized(this@SleepTimerRepositoryImpl) {
                    // Skips publishing once this job has been cancelled, so a replaced countdown
                    // cannot overwrite the newer timer's value.
                    if (isActive) {
                        publicRemainingTime.value = remaining
                    }
                }
            } while (remaining > 0)
        }
    }

    override fun cancelTimer(stopPlaying:Boolean) {
        timerJob?.cancel()
        timerJob = null
        // 0 means the timer ran out and playback stops, -1 means it was cancelled
        CoroutineScope(Dispatchers.IO).launch { publicRemainingTime.emit(
            if (stopPlaying) 0 else -1
        ) }
    }

    override fun onUpdateRemaining(): Flow<Long> {
        return publicRemainingTime
    }

    override fun isTimerActive(): Boolean = timerJob?.isActive == true
    override fun zeroTimer() = cancelTimer(false)
}
