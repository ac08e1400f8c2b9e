package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem
import com.veldalio.radio.logging.logic.playback.SetMediaItem
import com.veldalio.radio.logging.play.RadioPlayEvent

/**
 * Logs the first of [mediaItems] as the new media item and applies it starting at [startPositionMs].
 * Does nothing when [mediaItems] is empty.
 */
internal suspend fun ReplaceableForwardingPlayer.setMediaItemsWithStartPosition(
    mediaItems: List<MediaItem>,
    startPositionMs: Long,
) {
    // Further items in the list are dropped; only the first is logged and applied.
    val firstItem = mediaItems.firstOrNull()
    if (firstItem == null) return
    // A non-RadioPlayEvent result becomes null in the logged event.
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
    // Applied only after logging returns.
    applyMediaItem(ReplaceableForwardingPlayer.MediaItemWithStartPosition(firstItem, startPositionMs))
}
