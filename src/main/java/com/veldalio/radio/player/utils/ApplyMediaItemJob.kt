/*
 * Replaces the wrapped player's content with one item. An ExoPlayer gets a media source built with
 * the user agent; any other player gets the item tagged as audio/mpeg. The MediaItemType subtype
 * decides whether a reset flag, a start position or neither is passed. Afterwards playList holds
 * just this item, the item goes to the current cast session, and the player is prepared and
 * optionally seeked. A NullPointerException at any step ends the job quietly and skips the steps
 * after it.
 */
package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.gms.cast.framework.CastContext
import timber.log.Timber

internal fun ReplaceableForwardingPlayer.applyMediaItemJob(mediaItemType: ReplaceableForwardingPlayer.MediaItemType, newMediaItem: MediaItem, currentTime: Long?) {
    val player = player
    try {
        when (player) {
            is ExoPlayer -> {
                when (mediaItemType) {
                    is ReplaceableForwardingPlayer.MediaItemWithResetPosition -> {
                        player.setMediaSource(buildMediaSourceWithUserAgent(newMediaItem, context, appSettingsData), mediaItemType.resetPosition)
                    }
                    is ReplaceableForwardingPlayer.MediaItemWithStartPosition -> {
                        player.setMediaSource(buildMediaSourceWithUserAgent(newMediaItem, context, appSettingsData), mediaItemType.startPositionMs)
                    }
                    else -> {
                        player.setMediaSource(buildMediaSourceWithUserAgent(newMediaItem, context, appSettingsData))
                    }
                }
            }
            else -> {
                Timber.i("SeekToPreviousTAPPED: ${newMediaItem.localConfiguration?.uri}")
                // Only the copy sent to the player carries the MIME type; playList keeps
                // newMediaItem unchanged.
                val castMediaItem = newMediaItem.buildUpon().setMimeType("audio/mpeg").build()
                when (mediaItemType) {
                    is ReplaceableForwardingPlayer.MediaItemWithResetPosition -> {
                        player.setMediaItem(castMediaItem, mediaItemType.resetPosition)
                    }
                    is ReplaceableForwardingPlayer.MediaItemWithStartPosition -> {
                        player.setMediaItem(castMediaItem, mediaItemType.startPositionMs)
                    }
                    else -> {
                        player.setMediaItem(castMediaItem)
                    }
                }
            }
        }
        // Clearing first leaves playList with exactly one entry, matching the single item set
        // above.
        playList.clear()
        playList.add(newMediaItem)
        // The safe calls pass a null session on when there is no shared context or no active
        // session.
        val currentCastSession = CastContext.getSharedInstance()?.sessionManager?.currentCastSession
        sendCastMessage(currentCastSession, newMediaItem)
        player.prepare()

        // This seek runs after prepare and after any start position passed above.
        if (currentTime != null) {
            player.seekTo(currentTime)
        }
    } catch (e: NullPointerException) {
        // Just allows return and continue if there are issues with the media item
        return
    }
}
