/*
 * Callable that collapses a bottom sheet by launching the suspending collapse in the given scope.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.material.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BottomSheetCollapseAction(
    private val coroutineScope: CoroutineScope,
    private val bottomSheetState: BottomSheetState,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            // An unexpanded sheet is left as is.
            if (bottomSheetState.isExpanded) {
                bottomSheetState.collapse()
            }
        }
    }
}
