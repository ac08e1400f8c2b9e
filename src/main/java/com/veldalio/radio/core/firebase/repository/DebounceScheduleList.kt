package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import kotlinx.coroutines.delay

// Waits 300 ms before passing the value on to onDone.
private suspend fun debounceScheduleList(
    onDone: (Map<Int, List<FirebaseScheduleData>?>?) -> Unit,
    progress: Map<Int, List<FirebaseScheduleData>?>?
) {
    // Cancellation during the wait skips onDone; null maps and lists pass through unchanged.
    delay(300)
    onDone(progress)
}
