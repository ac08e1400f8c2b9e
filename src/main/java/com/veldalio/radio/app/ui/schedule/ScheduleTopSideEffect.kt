@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

// The first constraint set becomes both start and end; later ones are sent to the channel.
internal fun ConstraintLayoutScope.ScheduleTopSideEffect(
    start: MutableState<RawConstraintSet?>,
    end: MutableState<RawConstraintSet?>,
    channel: Channel<RawConstraintSet>
): () -> Unit {
    // trySend never suspends; if the channel is full or closed, that snapshot is dropped.
    return {
        // The container is cloned so that a later reset() leaves the stored set as it is.
        val current = RawConstraintSet(containerObject.clone())
        if (start.value == null || end.value == null) {
            start.value = current
            end.value = start.value
        } else {
            channel.trySend(current)
        }
    }
}
