/*
 * Snapshots a constraint layout scope's container after composition. The first snapshot seeds both
 * constraint states directly, and every later snapshot is sent through the channel for its
 * receiver to handle.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

internal class ConstraintSetUpdater(
    private val _arrowConstrainScope: ConstraintLayoutScope,
    private val _previousConstraints: MutableState<RawConstraintSet?>,
    private val _currentConstraints: MutableState<RawConstraintSet?>,
    private val _differenceChecker: Channel<RawConstraintSet>,
) : Function0<Unit> {
    override fun invoke() {
        // The container is cloned so that later changes to the scope cannot alter the set that has
        // already been stored or sent.
        val newConstraintSet = RawConstraintSet(_arrowConstrainScope.containerObject.clone())
        // If either state is still null, both are set to the same new snapshot, so neither state
        // is left null.
        if (_previousConstraints.value == null || _currentConstraints.value == null) {
            _previousConstraints.value = newConstraintSet
            _currentConstraints.value = _previousConstraints.value
        } else {
            // trySend does not suspend, and a snapshot that the channel cannot accept is not
            // delivered.
            _differenceChecker.trySend(newConstraintSet)
        }
    }
}
