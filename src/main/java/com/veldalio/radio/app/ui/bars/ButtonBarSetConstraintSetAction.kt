/*
 * Snapshots the scope's current constraints after a composition and passes them on to start/end or
 * to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class ButtonBarSetConstraintSetAction(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        // Cloning the container keeps this snapshot unchanged when the scope is reset and filled
        // again in the next composition.
        val rawConstraintSet = RawConstraintSet(scope.containerObject.clone())

        // Once both sets are known, later sets are sent through the channel.
        when {
            // trySend never suspends; if the channel cannot take the set, it returns a failed
            // result.
            start.value != null && end.value != null -> channel.trySend(rawConstraintSet)
            else -> {
                // This covers the first call, or the case where only one of the two is set. For
                // example, start=null and end=X both end up as the new snapshot.
                start.value = rawConstraintSet
                end.value = start.value
            }
        }
    }
}
