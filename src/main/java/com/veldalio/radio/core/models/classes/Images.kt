package com.veldalio.radio.core.models.classes

/**
 * Image URLs of the settings: splash screen, header background, neutral light background and the
 * podcast player background.
 */
data class Images(
    val splashScreenImageUrl: String?,
    val headerBackgroundImageUrl: String?,
    val neutralLightBackgroundImageUrl: String?,
    val playerPodcastBackgroundImageUrl: String?
)
