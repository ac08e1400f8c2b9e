/*
 * Wraps a no-argument close callback as a function object.
 */
package com.veldalio.radio.app.ui.player

private class CloseAction(
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onClose()
    }
}
