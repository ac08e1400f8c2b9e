/*
 * Runs after composition to take a snapshot of the scope's constraints. The first snapshot fills
 * both the start and end states when either is null, and each later one is offered to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ProfileSwitchConstraintSetAction(
  private val `$scope`: ConstraintLayoutScope,
  private val `$start`: MutableState<RawConstraintSet?>,
  private val `$end`: MutableState<RawConstraintSet?>,
  private val `$channel`: Channel<RawConstraintSet>,
) : Function0<Unit> {
  override fun invoke() {
    val set = RawConstraintSet(`$scope`.containerObject.clone())
    if (`$start`.value == null || `$end`.value == null) {
      `$start`.value = set
      `$end`.value = `$start`.value
    } else {
      // trySend does not suspend and its result is ignored, so a set the channel cannot accept is
      // dropped.
      `$channel`.trySend(set)
    }
  }
}
