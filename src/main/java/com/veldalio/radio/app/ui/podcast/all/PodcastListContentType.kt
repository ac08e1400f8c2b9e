package com.veldalio.radio.app.ui.podcast.all

import com.veldalio.radio.core.network.model.PodcastCategory

// Default content type: no content type for any item.
object PodcastListContentType : (PodcastCategory) -> Any? {
    /**
     * Returning null for every category puts all items under a single content type.
     */
    override fun invoke(item: PodcastCategory): Any? = null
}
