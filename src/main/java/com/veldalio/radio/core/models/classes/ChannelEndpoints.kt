/*
 * Holds a channel id and three content strings, all of them nullable.
 */
package com.veldalio.radio.core.models.classes

data class ChannelEndpoints(
    val id: Int?,
    val homeContent: String?,
    val discoverContent: String?,
    val lastPlayed: String?
)
