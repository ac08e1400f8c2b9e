/*
 * Function object that forwards each invocation to the wrapped onClick callback.
 */
package com.veldalio.radio.app.ui.radio

internal class RadioRowOnClickLambda(
    val onClick: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        onClick.invoke()
    }
}
