/*
 * Holds one channel's id with five stream strings across quality tiers.
 */
package com.veldalio.radio.core.network.model

data class ChannelStreams(
    val id: Int,
    val accLowStream: String,
    val accMediumStream: String,
    val accHighStream: String,
    val mp3MediumStream: String,
    val mp3HighStream: String,
)
