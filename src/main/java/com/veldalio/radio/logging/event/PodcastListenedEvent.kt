/*
 * Logs a listen with a podcast and an episode, both of type PodcastEpisodeElement; keeping the
 * default action requires named arguments.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLog

class PodcastListenedEvent(
    action: String = "podcast_listened",
    val podcast: PodcastEpisodeElement,
    val episode: PodcastEpisodeElement
) : BaseLog(action)
