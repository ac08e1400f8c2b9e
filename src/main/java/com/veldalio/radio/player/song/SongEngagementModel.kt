/*
 * Holds an optional timestamp string and integer value, both defaulting to null.
 */
package com.veldalio.radio.player.song

data class SongEngagementModel (
    val timestamp: String? = null,
    val value: Int? = null,
)
