package com.veldalio.radio.core.models.classes

/**
 * One image of a channel: its type (for example "LogoPrimary", see RadioChannelImageType) and URL.
 */
data class Image(
    val type: String?,
    val url: String?
)
