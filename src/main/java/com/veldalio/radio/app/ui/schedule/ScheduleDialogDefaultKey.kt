/*
 * Item function that ignores its argument and always returns null.
 */
package com.veldalio.radio.app.ui.schedule

internal object ScheduleDialogDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
