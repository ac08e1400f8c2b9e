package com.veldalio.radio.app.ui.podcast.component

// Default content type: reads the item, then reports no content type.
class EpisodeBoxItemTypeLambda(
  private val items: List<*>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    // The read still throws for an out-of-range index, although its value is discarded.
    items.get(index)
    return null
  }
}
