/*
 * Side-effect callback that snapshots the scope's current constraints and publishes them. The
 * first time start or end is null, both get the same snapshot. After that, each snapshot goes to
 * the channel through a non-suspending trySend and start and end are left as they are.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class SectionPlayerBoxConstraintSetUpdate(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : Function0<Unit> {

    override fun invoke() {
        // Cloning keeps the snapshot separate from later edits to the scope.
        val newState = RawConstraintSet(scope.containerObject.clone())
        if (start.value == null || end.value == null) {
            start.value = newState
            end.value = start.value
        } else {
            channel.trySend(element = newState)
        }
    }
}
