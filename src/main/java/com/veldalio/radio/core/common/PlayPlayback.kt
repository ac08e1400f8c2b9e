/*
 * Decides what a play request does by comparing the requested url with the last played one. A
 * different url loads a new item, built from the Item when one is given or otherwise from the bare
 * media id with an empty URI, and starts it. For the same url, state 3 with playWhenReady set
 * pauses, state 2 or 3 otherwise resumes, and any other state reloads the item. A null url leaves
 * the player untouched.
 */
package com.veldalio.radio.core.common

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Item

internal fun NewMusicServiceConnectionImpl.playPlayback(
    mediaItemUrl: String?,
    lastPlayingUrl: String?,
    item: Item?,
    mediaId: String,
    playbackStateCompat: PlaybackState?
) {
    // For example, the same url with state 3 and playWhenReady false skips the pause branch and
    // reaches play without reloading.
    mediaItemUrl?.let { playItemUrl ->
        if (lastPlayingUrl != playItemUrl) {
            if (item != null) {
                player?.setMediaItem(item.newsBreakToMediaItem())
                player?.play()
            } else {
                player?.setMediaItem(
                    MediaItem.Builder()
                        .setMediaId(mediaId)
                        .setUri("")
                        .setMediaMetadata(MediaMetadata.EMPTY)
                        .build()
                )
                player?.play()
            }
        } else {
            // Same url while state 3 and playWhenReady: pause instead of restarting
            if (playbackStateCompat != null && playbackStateCompat.state == 3 && playbackStateCompat.playWhenReady) {
                player?.pause()
            } else if (playbackStateCompat != null && (playbackStateCompat.state == 2 || playbackStateCompat.state == 3)) {
                // Same url while buffering or paused resumes from the current position.
                player?.play()
            } else {
                // Same url in any other state reloads the item, so playback restarts from the start.
                if (item != null) {
                    player?.setMediaItem(item.newsBreakToMediaItem())
                    player?.play()
                } else {
                    player?.setMediaItem(
                        MediaItem.Builder()
                            .setMediaId(mediaId)
                            .setUri("")
                            .setMediaMetadata(MediaMetadata.EMPTY)
                            .build()
                    )
                    player?.play()
                }
            }
        }
    }
}
