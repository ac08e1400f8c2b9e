/*
 * Finds the channel that matches a media id. It writes that channel's square logo bitmap into the
 * caller's Compose state and, only while the title is still empty, the channel's name as well.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem

suspend fun loadChannelImageAndName(
    listWithChannels: List<RadioChannelItem>,
    context: Context,
    title: MutableState<String>,
    radioMediaId: String?,
    imageBitmap: MutableState<Bitmap?>,
) {
    // The channel id is the second "-"-separated part of the media id
    val foundChannel =
        listWithChannels.firstOrNull { it.id == radioMediaId?.split("-")?.getOrNull(1)?.toIntOrNull() }
    // If no channel matches or there is no logo URL, imageBitmap is left untouched.
    foundChannel?.getImageUrl(RadioChannelImageType.LOGO_SECONDARY_SQUARE)
        ?.let { imageBitmap.value = RadioGlanceWidget.getImageBitmap(context, it) }
    // An existing title is kept. For example, media id "radio-7" with an empty title becomes
    // channel 7's name, or "" if no channel 7 exists.
    if(title.value == "") {
        title.value = foundChannel?.name ?: ""
    }
}
