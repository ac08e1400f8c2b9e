/*
 * Updates the widget with the channel behind a requested media item, then completes the future
 * with one item rebuilt by the service's builder.
 */
package com.veldalio.radio.player

import androidx.media3.common.MediaItem

import com.google.common.util.concurrent.SettableFuture

import timber.log.Timber

suspend fun addMediaItems(service: NewPlayerService, mediaItems: MediaItem, settable: SettableFuture<MutableList<MediaItem>>) {
    val mId = mediaItems.mediaId.split("-")
    // "radio-42" splits into "radio" and "42", so channel 42 is used; a non-numeric second part
    // updates nothing.
    if (mId.size > 1 && mId.first().contains("radio")){
        mId[1].toIntOrNull()?.let { service.widgetPlayerHandler.updateCurrentPlayingMedia(it,mediaItems.mediaId) }
    }else{
        service.widgetPlayerHandler.updateCurrentPlayingMedia(
            service.storage.loadLastPlayedRadioChannel(),
            mediaItems.mediaId)
    }
    Timber.i("JobQueueFromPlayerService: onAddMediaItems Called")
    settable.set(mutableListOf(service.mediaItemBuilder.createMediaItem(mediaItems)))
}
