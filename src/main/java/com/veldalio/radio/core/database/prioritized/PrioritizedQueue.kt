/*
 * Runs a background coroutine on Dispatchers.Default from construction that drains a bounded
 * channel of jobs, joining each in arrival order.
 */
package com.veldalio.radio.core.database.prioritized

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class PrioritizedQueue {
    private val scope = MainScope()
    /**
     * With capacity 10, a send made while ten jobs wait unconsumed suspends until the loop takes
     * one.
     */
    private val queue = Channel<Job>(10)

    init {
        scope.launch(Dispatchers.Default) {
            for (i in queue) {
                i.join()
            }
        }
    }

    fun submit(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit) {
    }
}
