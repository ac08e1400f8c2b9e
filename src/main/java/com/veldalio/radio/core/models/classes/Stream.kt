/*
 * Describes one stream by id, bitrate, quality, type and URL, each nullable.
 */
package com.veldalio.radio.core.models.classes

data class Stream(
    val bitrate: Int?,
    val id: Int?,
    val quality: String?,
    val type: String?,
    val url: String?
)
