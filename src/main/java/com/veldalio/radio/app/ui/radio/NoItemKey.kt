/*
 * An index-to-key function that ignores its index and always yields null.
 */
package com.veldalio.radio.app.ui.radio

internal object NoItemKey : (Int) -> Nothing? {
    override fun invoke(p1: Int): Nothing? = null
}
