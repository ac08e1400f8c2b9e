/*
 * Standalone no-argument version of the recording step in SectionPlayerBoxContent's SideEffect. It
 * clones the scope's constraints, then either seeds start and end or sends the clone on the
 * channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class SectionPlayerBoxRecordSet(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        val set = RawConstraintSet(scope.containerObject.clone())
        if (start.value != null && end.value != null) {
            // trySend returns at once, so a full or closed channel means this set is not
            // delivered.
            channel.trySend(set)
        } else {
            // This branch is reached while either state is still null.
            start.value = set
            end.value = start.value
        }
    }
}
