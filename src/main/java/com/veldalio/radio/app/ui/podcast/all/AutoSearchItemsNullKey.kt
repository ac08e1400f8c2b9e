/*
 * Key function that ignores its item and always returns null.
 */
package com.veldalio.radio.app.ui.podcast.all

object AutoSearchItemsNullKey : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
