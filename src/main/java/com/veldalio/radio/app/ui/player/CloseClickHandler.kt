/*
 * Wraps the close callback as a function that forwards each call.
 */
package com.veldalio.radio.app.ui.player

internal class CloseClickHandler(private val onClose: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClose()
    }
}
