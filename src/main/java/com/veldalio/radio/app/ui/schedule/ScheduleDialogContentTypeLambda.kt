/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package com.veldalio.radio.app.ui.schedule

internal class ScheduleDialogContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
