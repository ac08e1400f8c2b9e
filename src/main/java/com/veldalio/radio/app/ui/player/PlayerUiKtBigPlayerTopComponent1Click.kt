/*
 * Adapts a callback with a nullable result into a Unit click handler, dropping whatever it
 * returns.
 */
package com.veldalio.radio.app.ui.player

internal class PlayerUiKtBigPlayerTopComponent1Click(
    private val onClick: Function0<Unit?>,
) : Function0<Unit> {
  override operator fun invoke() {
    onClick()
  }
}
