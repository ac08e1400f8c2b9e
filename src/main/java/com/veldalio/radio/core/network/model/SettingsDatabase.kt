/*
 * Pairs a channel id with a URL and an integer order.
 */
package com.veldalio.radio.core.network.model

data class SettingsDatabase(
    val channelId: Int,
    val url: String,
    val order: Int
)
