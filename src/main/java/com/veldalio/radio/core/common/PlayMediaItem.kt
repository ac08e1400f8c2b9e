/*
 * Starts playback of one media item on the connection's player, first tagging radio items with a
 * FromGui extra.
 */
package com.veldalio.radio.core.common

import android.os.Bundle
import androidx.media3.common.MediaItem

internal fun playMediaItem(
    outer: NewMusicServiceConnectionImpl,
    mediaItem: MediaItem
) {
    val extras = Bundle().apply {
        putBoolean("FromGui", true)
    }
    // Only ids containing "radio" get the extra, for example "radio-5" as built by
    // RadioMediaIdCollector; other items keep their metadata.
    val newMetadata = if (mediaItem.mediaId.contains("radio")) {
        // Radio items are marked as started from the GUI
        mediaItem.mediaMetadata.buildUpon()
            .setExtras(extras)
            .build()
    } else {
        mediaItem.mediaMetadata
    }

    val mediaItemBuilder = mediaItem.buildUpon().setMediaMetadata(newMetadata!!)
    // With a null player, both this call and play() are skipped without error.
    outer.player?.setMediaItem(mediaItemBuilder.build())

    outer.player?.play()
}
