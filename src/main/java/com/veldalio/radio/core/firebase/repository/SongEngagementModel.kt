/*
 * Holds one engagement entry: a nullable timestamp string and a nullable integer value.
 */
package com.veldalio.radio.core.firebase.repository

class SongEngagementModel(
    val timestamp: String?,
    val value: Int?
)
