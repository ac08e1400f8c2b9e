/*
 * Bundles an episode with its heard-or-new type and a playback progress that may be null.
 */
package com.veldalio.radio.player.widgets

import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.network.model.Episode

class PodcastGlanceTriple(
    val type: PodcastGlanceEpisodeType,
    val episode: Episode,
    val progress: PodcastProgress?,
)
