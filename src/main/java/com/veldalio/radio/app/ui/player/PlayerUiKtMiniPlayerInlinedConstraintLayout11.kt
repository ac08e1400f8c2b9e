/*
 * Publishes constraint snapshots taken from the scope: each call clones the container object into
 * a RawConstraintSet. Until both start and end hold a set, both are filled with that snapshot.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.player

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class PlayerUiKtMiniPlayerInlinedConstraintLayout11(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet?>,
) : Function0<Unit> {
  override fun invoke() {
    val rawConstraintSet: RawConstraintSet = RawConstraintSet(scope.containerObject.clone())
    // The first pass seeds both states; later passes go through the channel.
    if (start.value == null || end.value == null) {
      start.value = rawConstraintSet
      end.value = start.value
    } else {
      // trySend never suspends, and its result is not checked here.
      channel.trySend(rawConstraintSet)
    }
  }
}
