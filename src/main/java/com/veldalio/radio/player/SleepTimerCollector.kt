/*
 * Handles sleep-timer values on the main thread. Zero means the timer has expired and pauses
 * playback, -1 reports zero without pausing, and any other value is passed on as the time
 * remaining.
 */
package com.veldalio.radio.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class SleepTimerCollector(val service: NewPlayerService) : FlowCollector<Long> {
    override suspend fun emit(value: Long) = withContext(Dispatchers.Main) {
        if (value == 0L) {
            // Pause is only called if the player is set to play.
            if (service.replaceableForwardingPlayer.playWhenReady) {
                service.replaceableForwardingPlayer.pause()
            }
            service.notifySleepTimerUpdate(0L)
        } else if (value != -1L) {
            service.notifySleepTimerUpdate(value)
        } else {
            service.notifySleepTimerUpdate(0L)
        }
    }
}
