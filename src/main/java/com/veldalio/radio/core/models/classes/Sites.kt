/*
 * Pairs a channel id with a URL; either value may be null.
 */
package com.veldalio.radio.core.models.classes

data class Sites(
    val channelId: Int?,
    val url: String?
)
