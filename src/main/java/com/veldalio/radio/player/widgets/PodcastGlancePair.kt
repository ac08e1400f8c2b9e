/*
 * Pairs an integer id with its playback progress, which may be null.
 */
package com.veldalio.radio.player.widgets

import com.veldalio.radio.core.models.classes.PodcastProgress

class PodcastGlancePair(
    val id: Int, val progress: PodcastProgress?,
)
