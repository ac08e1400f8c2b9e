/*
 * Holds one podcast's saved episode filter and sort order; either may be absent.
 */
package com.veldalio.radio.app.settings

import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PodcastOrder

data class PodcastSettings(
    val podcastId: Int,
    val filter: PodcastFilter?,
    val order: PodcastOrder?
)
