/*
 * Snapshots the constraint layout scope's container as a RawConstraintSet; the first snapshot
 * fills both the start and end states, and later snapshots are sent to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

private class ConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {

    override fun invoke() {
        val container = scope.containerObject
        // Cloning keeps the snapshot fixed while the scope goes on editing its container.
        val set = RawConstraintSet(container.clone())
        if (start.value == null || end.value == null) {
            start.value = set
            end.value = start.value
        } else {
            // trySend does not suspend, so invoke can run from a plain, non-coroutine caller.
            channel.trySend(set)
        }
    }

}
