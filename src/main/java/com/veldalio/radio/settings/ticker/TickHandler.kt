/*
 * Emits a Unit tick on a shared flow at a fixed interval, from a coroutine in the given scope,
 * until the timer is stopped or the scope is cancelled.
 */
package com.veldalio.radio.settings.ticker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class TickHandler(private val scope: CoroutineScope, private val tickIntervalMs: Long = 500) {

    private val _tickFlow = MutableSharedFlow<Unit>()
    val tickFlow: SharedFlow<Unit> = _tickFlow

    var job: Job? = null

    fun startTimer() {
        // If the job is stopped or finished, startTimer launches a fresh loop; if it is still
        // active, the job is kept.
        if (job == null || job?.isActive == false) {
            job = scope.launch {
                while (true) {
                    _tickFlow.emit(Unit)
                    delay(tickIntervalMs)
                }
            }
        }
    }

    fun stopTimer() {
        if (job != null && job?.isActive == true) {
            job?.cancel()
        }
    }
}
