package com.veldalio.radio.app.ui.podcast.all

import com.veldalio.radio.core.network.model.Podcast

// Maps a grid index to the key of the item at that index.
class SearchResultItemKey(private val key: (Podcast) -> Any?, private val items: List<Podcast>) : (Int) -> Any? {
    /**
     * The index must lie within items, or list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
