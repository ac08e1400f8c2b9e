/*
 * Holds one engagement reading: an optional timestamp string and an optional integer value.
 */
package com.veldalio.radio.core.models.classes.engagement

data class SongEngagementModel(
    val timestamp: String? = null,
    val value: Int? = null
)
