/*
 * Wraps dismiss in a new lambda that forwards each call to it.
 */
package com.veldalio.radio.app.ui.schedule

internal fun ScheduleTopDismiss(dismiss: () -> Unit): () -> Unit {
    return {
        dismiss.invoke()
    }
}
