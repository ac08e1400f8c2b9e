/*
 * Runs after each applied composition of the layout content. It copies the scope's constraint
 * container into a RawConstraintSet and passes it on, either to the shared start and end states or
 * to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.radio

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

// Stores the first constraint set directly; later ones are sent through the channel.
class RadioImageIconConstraintLayoutSideEffect(
    val scope: ConstraintLayoutScope,
    val start: MutableState<RawConstraintSet?>,
    val end: MutableState<RawConstraintSet?>,
    val channel: Channel<RawConstraintSet>,
) : Function0<Unit> {
    override fun invoke() {
        // The clone is taken before the next pass resets and refills the scope.
        val clone = scope.containerObject.clone()
        val constraintSet = RawConstraintSet(
            clone
        )
        // While either state is null, both get the same set and nothing is sent; once both hold a
        // set, every later set goes to the channel through trySend, which does not suspend, and
        // its result is ignored.
        if (start.value == null || end.value == null) {
            start.value = constraintSet
            end.value = start.value
            return
        }
        channel.trySend(constraintSet)
    }
}
