package com.veldalio.radio.core.firebase.repository

import kotlinx.coroutines.delay

// Waits 300 ms before passing the value on to onDone.
internal suspend fun <T> runScheduleListDebounced(
    onDone: (T) -> Unit,
    progress: T
) {
    // Cancellation during the wait skips onDone; null maps and lists pass through unchanged.
    delay(300)
    onDone(progress)
}
