/*
 * Enqueues a job on the queue's channel, which may suspend the caller.
 */
package com.veldalio.radio.player.utils

internal suspend fun ReplaceableForwardingPlayer.JobQueue.addJob(job: suspend () -> Unit) {
    jobChannel.send(job)
}
