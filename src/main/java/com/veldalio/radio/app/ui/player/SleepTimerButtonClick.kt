/*
 * Click handler that only forwards to the supplied onSleepTimerClick callback.
 */
package com.veldalio.radio.app.ui.player

internal class SleepTimerButtonClick(
    private val onSleepTimerClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSleepTimerClick()
    }
}
