@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import kotlinx.coroutines.channels.Channel

// The first pass stores the constraint set as start and end; later passes are sent to the channel.
class ConstraintSetCapture(
	private val scope: ConstraintLayoutScope,
	private val start: MutableState<RawConstraintSet?>,
	private val end: MutableState<RawConstraintSet?>,
	private val channel: Channel<RawConstraintSet>
) : () -> Unit {
	/**
	 * Stores a clone of the container, not the live object, so later passes don't write into a
	 * stored set.
	 */
	override fun invoke() {
		val rawSet = RawConstraintSet(scope.containerObject.clone())
		// If either set is missing, both start as the same set.
		if ((start.value == null) || (end.value == null)) {
			start.value = rawSet
			end.value = start.value
			return
		}
		// trySend doesn't suspend, so a set the channel won't take is dropped.
		channel.trySend(rawSet)
	}
	
}
