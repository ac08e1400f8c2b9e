/*
 * Each call snapshots the layout scope's container as a RawConstraintSet. While either state is
 * still null, the snapshot is written into both states. Once both hold a set, later snapshots go
 * only to the channel for a consumer to read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ApplyConstraintSet(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        val set = RawConstraintSet(scope.containerObject.clone())
        // The first set seeds both states; later sets go through the channel.
        if (start.value != null && end.value != null) {
            // trySend does not suspend, so if the channel cannot take the set right now, that
            // snapshot is dropped.
            channel.trySend(set)
        } else {
            start.value = set
            // This reads start.value after it was written, so both states hold the same set
            // object.
            end.value = start.value
        }
    }
}
