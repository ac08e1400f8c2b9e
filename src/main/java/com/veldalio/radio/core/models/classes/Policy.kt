/*
 * Holds a nullable list of Sites entries and a nullable version number.
 */
package com.veldalio.radio.core.models.classes

data class Policy (
    val sites: List<Sites>?,
    val version: Int?
)
