/*
 * Each call snapshots the ConstraintLayout scope's current container into a RawConstraintSet. The
 * first snapshot fills both the start and end states. Once both are set, later snapshots go to the
 * channel instead, and the states are left unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class ScheduleRowConstraintSetUpdate(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        val constraints = RawConstraintSet(scope.containerObject.clone())
        // The first set seeds both states; later sets are handed to the channel
        if (start.value != null && end.value != null) {
            // trySend does not suspend; if the channel cannot take the set, the failure result is
            // ignored and the set is lost.
            channel.trySend(constraints)
        } else {
            // If only one of the two states is set, both are overwritten with this set.
            start.value = constraints
            end.value = constraints
        }
    }
}
