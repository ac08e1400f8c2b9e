/*
 * Models the multi-FAB as either collapsed or expanded, and toggleValue returns the opposite
 * state.
 */
package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

sealed class FabButtonState {

    object Collapsed : FabButtonState()
    object Expand : FabButtonState()

    val isExpanded: Boolean
        get() = this == Expand

    fun toggleValue() = if (isExpanded) Collapsed else Expand
}
