package com.veldalio.radio.core.firebase.repository

import kotlinx.coroutines.delay

// Waits 300 ms before passing the value on to onDone.
internal suspend fun <T> runScheduleDebounced(
    onDone: (T) -> Unit,
    progress: T
) {
    // If the coroutine is cancelled during the delay, onDone never runs.
    delay(300)
    onDone(progress)
}
