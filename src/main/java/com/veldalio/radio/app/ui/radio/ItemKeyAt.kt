/*
 * Turns a per-item key function into an index-based key lookup over a list.
 */
package com.veldalio.radio.app.ui.radio

class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
