/*
 * Sets the shared Boolean state to true so the sleeper bottom sheet is shown.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.runtime.MutableState

internal class ShowSleeperSheetAction(private val showSleeperBottomSheet: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        // Nothing here resets the state to false.
        showSleeperBottomSheet.value = true
    }
}
