/*
 * Post-composition callback that snapshots the scope's constraint container into a
 * RawConstraintSet. While start or end is null, the snapshot becomes both start and end and
 * nothing is sent. Once both are set, every later snapshot is offered to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ButtonBar5ResetCallback(private val scope: ConstraintLayoutScope, private val start: MutableState<RawConstraintSet?>,
                                private val end: MutableState<RawConstraintSet?>, private val channel: Channel<RawConstraintSet>
) :
    () -> Unit {
    override fun invoke() {
        val current = RawConstraintSet(scope.containerObject.clone())
        // We don't have a "start" or "end" yet, this is our first snapshot. Simply set these and continue
        if (start.value == null || end.value == null) {
            start.value = current
            // end takes the same instance as start, so both begin equal.
            end.value = start.value
            return
        }

        // trySend never suspends: if the channel is full or closed, this snapshot is dropped
        // rather than blocking the side effect.
        channel.trySend(current)
    }
}
