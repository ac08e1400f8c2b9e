/*
 * After a composition, takes a snapshot of the constraints held by a ConstraintLayout scope and
 * routes it. The first snapshot seeds both the start and end states, and later ones go to the
 * channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ProfileDeleteConstraintSetAction(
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
      // trySend never suspends, and its result is ignored, so a set the channel cannot take is
      // dropped.
      `$channel`.trySend(set)
    }
  }
}
