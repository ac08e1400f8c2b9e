/*
 * Holds one value and passes it to onDone after a 300 ms suspension.
 */
package com.veldalio.radio.core.firebase.repository

import kotlinx.coroutines.delay

internal class ProgressDebouncer<T>(private val onDone: (T) -> Unit, private val progress: T) {
    suspend fun debounce() {
        // If the coroutine is cancelled during this wait, onDone never runs.
        delay(300)
        onDone(progress)
    }
}
