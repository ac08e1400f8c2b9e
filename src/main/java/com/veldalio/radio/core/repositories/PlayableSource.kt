/*
 * Loads PlayableMetadata for one media id, optionally with a MediaItem, or loads a list of ids and
 * returns nothing.
 */
package com.veldalio.radio.core.repositories

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata

interface PlayableSource {
    suspend fun load(mediaId: String, mediaItem: MediaItem? = null): PlayableMetadata?
    suspend fun load(mediaIds: List<String>)
}
