/*
 * Turns an (index, item) key function into an index-only one by looking up items[index].
 */
package com.veldalio.radio.app.ui.podcast.component

class EpisodeBoxItemKeyLambda(
  private val key: (Int, Any?) -> Any?, private val items: List<*>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // An index outside items makes get throw before key is called.
    return key.invoke(index, items.get(index))
  }
}
