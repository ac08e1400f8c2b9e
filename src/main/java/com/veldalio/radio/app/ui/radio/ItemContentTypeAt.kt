/*
 * Turns a per-item content-type function into an index lookup over the given list.
 */
package com.veldalio.radio.app.ui.radio

class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
