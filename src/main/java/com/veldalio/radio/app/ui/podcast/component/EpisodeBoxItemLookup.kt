package com.veldalio.radio.app.ui.podcast.component

import com.veldalio.radio.core.network.model.Episode

class EpisodeBoxItemLookup(private val items: List<Episode>) : (Int) -> Any? {
    // Items have no content type; the list is still indexed
    override fun invoke(index: Int): Any? {
        // An index outside the list throws here instead of returning null.
        items[index]
        return null
    }
}
