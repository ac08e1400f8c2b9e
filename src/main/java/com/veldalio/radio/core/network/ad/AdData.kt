/*
 * Advertising identifier with its limit-tracking flag, null when unknown.
 */
package com.veldalio.radio.core.network.ad

data class AdData(
    val id: String,
    val isLimitedAdTracking: Boolean?
)
