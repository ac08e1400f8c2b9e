/*
 * Sets the widget's title and subtitle state from either the channel list or the current media
 * item. The choice depends on whether the displayed media id equals the last played one.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.RadioChannelItem

fun updateRadioChannelText(
    radioMediaId: String?,
    lastPlayedMediaId: String?,
    mediaItem: MediaItem,
    subtitle: MutableState<String>,
    title: MutableState<String>,
    listWithChannels: List<RadioChannelItem>
) {
 // When the ids differ, including when exactly one is null, the channel name is shown with an
 // empty subtitle. If no channel matches, the title is empty.
 if (radioMediaId != lastPlayedMediaId) {
     // The channel id is the second "-"-separated part of the media id
     title.value = listWithChannels.firstOrNull { it.id == radioMediaId?.split("-")?.getOrNull(1)?.toIntOrNull() }?.name?: ""
     subtitle.value = ""
 } else {
(mediaItem.mediaMetadata.title?.let { title.value = it.toString() } )
     subtitle.value = (mediaItem.mediaMetadata.artist ?: mediaItem.mediaMetadata.subtitle ?: "").toString()
 }
}
