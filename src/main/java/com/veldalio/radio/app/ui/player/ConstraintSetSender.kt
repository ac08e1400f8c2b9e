/*
 * Snapshots the layout scope's current constraints as a RawConstraintSet, which is a start/end
 * pair of states or a channel. The first call fills both states with the same snapshot. Each later
 * call, once both are set, offers the new snapshot to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ConstraintSetSender(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {
    override fun invoke() {
        // Cloning the container object means later edits to the scope do not change this snapshot.
        val set = RawConstraintSet(scope.containerObject.clone())

        if (start.value != null && end.value != null) {
            // trySend does not suspend, and its result is not checked.
            channel.trySend(set)
        } else {
            start.value = set
            // Start and end hold the same set, so there is no visible change until a later
            // snapshot comes through the channel.
            end.value = start.value
        }
    }
}
