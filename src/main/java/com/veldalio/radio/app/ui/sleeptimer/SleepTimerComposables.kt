/*
 * Shows the sleep-timer sheet as a modal bottom sheet only while isVisible is true. Picking a
 * timer animates the sheet closed, then calls onDismiss on the main thread; a swipe or outside tap
 * calls onDismiss directly.
 */
package com.veldalio.radio.app.ui.sleeptimer

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SleepTimerComposable(
    themeColor: Color,
    sheetState: SheetState,
    isVisible: Boolean,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()

    if (isVisible) {
        ModalBottomSheet(
            onDismissRequest = { onDismiss() },
            modifier = Modifier.fillMaxHeight(),
            sheetState = sheetState
        ) {
            // Remembered on scope, sheetState and onDismiss so the callback keeps its identity
            // across recompositions; the selected Long is not used here.
            val onTimerSelected: (progress: Long) -> Unit =
                remember(scope, sheetState, onDismiss) {
                    { _: Long ->
                        scope.launch {
                            // hide suspends until the closing animation ends, so onDismiss runs
                            // only after the sheet is off screen.
                            sheetState.hide()
                            withContext(Dispatchers.Main) {
                                onDismiss()
                            }
                        }
                    }
                }
            SleepTimerBottomSheet(themeColor, onTimerSelected)
        }
    }
}
