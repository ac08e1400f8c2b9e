package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import kotlinx.coroutines.delay

// Waits 300 ms before passing the value on to onDone.
private suspend fun debounceSchedule(
    onDone: (Map<Int, List<FirebaseScheduleData>>?) -> Unit,
    progress: Map<Int, List<FirebaseScheduleData>>?
) {
    // If the coroutine is cancelled during the delay, onDone never runs.
    delay(300)
    onDone(progress)
}
