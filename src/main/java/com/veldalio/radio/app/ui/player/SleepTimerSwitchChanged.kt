/*
 * Switch change handler that ignores the new checked value and just calls onSleepTimerClick.
 */
package com.veldalio.radio.app.ui.player

internal class SleepTimerSwitchChanged(
    private val onSleepTimerClick: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        onSleepTimerClick()
    }
}
