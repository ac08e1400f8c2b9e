/*
 * Hides the sleeper bottom sheet by setting its shared visibility state to false.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.runtime.MutableState

class SleeperBottomSheetDismiss(
    val showSleeperBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSleeperBottomSheet.value = false
    }
}
