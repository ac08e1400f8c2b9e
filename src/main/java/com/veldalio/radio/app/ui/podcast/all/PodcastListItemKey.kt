package com.veldalio.radio.app.ui.podcast.all

import com.veldalio.radio.core.network.model.PodcastCategory

// Maps a grid index to the key of the item at that index.
class PodcastListItemKey(private val key: (PodcastCategory) -> Any?, private val items: List<PodcastCategory>) : (Int) -> Any? {
    /**
     * The index must lie within items, or list access throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
