/*
 * Collapses a bottom sheet from a click, launching the animation in the given coroutine scope.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.material.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CollapseBottomSheetAction(
    private val scope: CoroutineScope,
    private val bottomSheetState: BottomSheetState
) : () -> Unit {
    override fun invoke() {
        // collapse() suspends while the sheet animates, so it needs a coroutine.
        scope.launch {
            // Does nothing when the sheet is not expanded.
            if (bottomSheetState.isExpanded) {
                bottomSheetState.collapse()
            }
        }
    }
}
