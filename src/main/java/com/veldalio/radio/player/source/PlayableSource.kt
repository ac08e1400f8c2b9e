package com.veldalio.radio.player.source

import androidx.media3.common.MediaItem

import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata

/**
 * A null result from the single-ID load means the ID could not be resolved; the list overload
 * returns nothing.
 */
interface PlayableSource {
    /**
     * Load the media item and return the metadata as picked up from the source
     */
    suspend fun load(mediaId: String, mediaItem: MediaItem? = null): PlayableMetadata?

    /**
     * Load a list of media items
     */
    suspend fun load(mediaIds: List<String>)
}
