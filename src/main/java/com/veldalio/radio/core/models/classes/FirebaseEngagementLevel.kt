package com.veldalio.radio.core.models.classes

/**
 * The engagement level of the song playing on a channel, from `engagement/channel_<id>`.
 */
data class FirebaseEngagementLevel(
    var channelId: Int? = null,
    var level: Int? = null
)
