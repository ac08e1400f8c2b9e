package com.veldalio.radio.logging.event

/**
 * A podcast or an episode as it appears in podcast events: its id and its title.
 */
data class PodcastEpisodeElement(
    val id: Int,
    val title: String,
)
