/*
 * Snapshots the scope's current constraints as a RawConstraintSet on each call. While start or end
 * is still null, the snapshot seeds both states; once both are set, later snapshots go to the
 * channel instead, and start and end are left unchanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

class ConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {

    override fun invoke() {
        val set = RawConstraintSet(scope.containerObject.clone())
        if (start.value != null && end.value != null) {
            // trySend does not suspend; if the channel cannot take the set, the result is ignored
            // and the set is dropped.
            channel.trySend(set)
        } else {
            start.value = set
            // Both states now refer to the same set instance.
            end.value = start.value
        }
    }
}
