/*
 * Applies metadata that arrives inside the stream to the session's current media item. When the
 * recently played element is a radio item, it supplies the name and JSON for the rebuilt item. A
 * rebuilt item refreshes the widget and replaces queue index 0.
 */
package com.veldalio.radio.player

import androidx.media3.common.Metadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.player.utils.setMetadataFromStream
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun NewPlayerService.onMetadata(streamMetadata: Metadata) {
    val lastPlayed = storage.loadRecentPlayedElement()

        // Player access happens on the main thread; if there is no current item, nothing is
        // updated.
        MainScope().launch {
            val mediaItem = mediaSession?.player?.currentMediaItem
                ?: return@launch

            val mediaItem2 = setMetadataFromStream(
                streamMetadata,
                mediaItem,
                if (lastPlayed is RadioPlayableMetadata) lastPlayed.name else "",
                if (lastPlayed is RadioPlayableMetadata) lastPlayed.jsonString else "",
                authenticator,
                apiRepository,
                isAutomotive
            ) {
                iLogger.updateMetadata(it)
                metadataFromStream.value = it
            }

            // A null result leaves the widget and the queue with their existing metadata.
            if(mediaItem2 != null) {
                Timber.i("WrongMetadata: ${mediaItem2.mediaMetadata.title}, ${mediaItem2.mediaMetadata.subtitle}, ${mediaItem2.localConfiguration?.uri}")

                widgetPlayerHandler.metadataUpdate(mediaItem2.mediaMetadata)
                replaceableForwardingPlayer.replaceMediaItem(0, mediaItem2)
            }
        }
}
