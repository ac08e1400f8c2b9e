/*
 * Click handler that sets the shared Boolean state to true, showing the sleeper bottom sheet.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.runtime.MutableState

internal class ShowSleeperSheetOnClick(private val showSleeperBottomSheet: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        // The value only ever becomes true here.
        showSleeperBottomSheet.value = true
    }
}
