/*
 * Takes jobs from the channel one by one and awaits each before starting the next, so jobs never
 * overlap.
 */
package com.veldalio.radio.player.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.consumeEach
import timber.log.Timber

internal suspend fun CoroutineScope.runJobQueue(queue: ReplaceableForwardingPlayer.JobQueue) {
    // If a job throws, consumeEach cancels the channel and rethrows here.
    queue.jobChannel.consumeEach { job ->
        Timber.d("JobQueue: Starting job: ${job.hashCode()}")
        job()
        Timber.d("JobQueue: Job completed: ${job.hashCode()}")
    }
}
