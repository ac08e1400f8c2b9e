package com.veldalio.radio.core.common

import androidx.media3.common.MediaItem

import com.veldalio.radio.core.network.model.Item

const val COMMAND_SLEEP_TIMER_UPDATE = "sleep_timer_update"
const val CUSTOM_COMMAND_FORWARD_ACTION_ID = "FAST_FWD_15"
const val CUSTOM_COMMAND_REWIND_ACTION_ID = "REWIND_15"
const val CUSTOM_COMMAND_SKIP_TO_NEXT = "SKIP_TO_NEXT"
const val CUSTOM_COMMAND_SKIP_TO_PREVIOUS = "SKIP_TO_PREVIOUS"

internal fun Item.newsBreakToMediaItem(): MediaItem {
    // The id gets a "clip-" prefix, so id 7 becomes "clip-7". Only the first audio url is used,
    // and a null audio list gives a null uri.
    return MediaItem.Builder()
        .setMediaId("clip-$id")
        .setUri(audio?.get(0)?.url)
        .addFromItemToBundle(this, "clip")
        .build()
}
