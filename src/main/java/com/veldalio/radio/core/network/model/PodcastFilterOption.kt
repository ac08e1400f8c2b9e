package com.veldalio.radio.core.network.model

/**
 * One choice in the podcast episode menus: a [PodcastFilter] or a [PodcastOrder], shown by its
 * title.
 */
sealed class PodcastFilterOption(
    val title: String,
)
