package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem
import com.veldalio.radio.logging.logic.playback.SetMediaItem
import com.veldalio.radio.logging.play.RadioPlayEvent

/**
 * Logs the first of [mediaItems] as the new media item and applies it with [resetPosition].
 * Does nothing when [mediaItems] is empty.
 */
internal suspend fun ReplaceableForwardingPlayer.setMediaItemsWithResetPosition(
    mediaItems: List<MediaItem>,
    resetPosition: Boolean,
) {
    // Only the first item is used; any further items are ignored.
    val firstItem = mediaItems.firstOrNull()
    if (firstItem == null) return
    // The play event is null when the built event is not a RadioPlayEvent.
    playbackLoggingRepository.logEvent(
        SetMediaItem(
            firstItem,
            getPlayLoggingEvent(
                currentStreamMetadata.value,
                storage.loadRecentPlayedElement(),
                firebaseRepository,
                playableSourceLoader,
            ) as? RadioPlayEvent
        )
    )
    // Logging completes before the item is applied.
    applyMediaItem(ReplaceableForwardingPlayer.MediaItemWithResetPosition(firstItem, resetPosition))
}
