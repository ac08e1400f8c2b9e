/*
 * Groups an id with image strings for logos, backgrounds and sharing; none are nullable.
 */
package com.veldalio.radio.core.network.model

data class ChannelImages(
    val id: Int,
    val logoPrimary: String,
    val logoSecondary: String,
    val logoSecondarySquare: String,
    val appCarouselBackground: String,
    val appPlayerBackground: String,
    val shareImage: String,
)
