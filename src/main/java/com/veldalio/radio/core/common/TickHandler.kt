/*
 * Emits Unit on a shared flow from a coroutine in the given scope, once at once and then after
 * every tickIntervalMs. stopTimer cancels that coroutine and a later startTimer launches a new
 * one.
 */
package com.veldalio.radio.core.common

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
        // A job that is still active is kept, so repeated starts never run a second loop.
        if ((job == null || job?.isActive == false)) {
            job = scope.launch {
                while (true) {
                    _tickFlow.emit(Unit)
                    delay(tickIntervalMs)
                }
            }
        }
    }

    fun stopTimer() {
        if (job?.isActive == true) {
            job?.cancel()
        }
    }
}
