package com.veldalio.radio.app.ui.podcast.all

import com.veldalio.radio.core.network.model.Podcast

// Default content type: no content type for any item.
object SearchResultContentType : (Podcast) -> Any? {
    /**
     * Returning null for every podcast puts all results under a single content type.
     */
    override fun invoke(item: Podcast): Any? = null
}
