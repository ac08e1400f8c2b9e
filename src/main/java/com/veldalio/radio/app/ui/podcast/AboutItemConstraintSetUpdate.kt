/*
 * Snapshots a ConstraintLayoutScope's current constraints into a RawConstraintSet, then either
 * seeds the shared start and end states with that snapshot or pushes it to a channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.channels.Channel

class AboutItemConstraintSetUpdate(
    val scope: ConstraintLayoutScope,
    val start: MutableState<RawConstraintSet?>,
    val end: MutableState<RawConstraintSet?>,
    val channel: Channel<RawConstraintSet>,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        val set = RawConstraintSet(scope.containerObject.clone())
        // Once both sets exist, later changes are sent through the channel instead of being stored directly.
        if (start.value != null && end.value != null) {
            channel.trySend(set)
        } else {
            start.value = set
            // end takes the same set as start, so after the first call both states hold one
            // snapshot. If either state is null on a later call, both are reseeded.
            end.value = start.value
        }
    }
}
