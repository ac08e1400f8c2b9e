/*
 * Marks a podcast episode as heard or new, each backed by an integer value.
 */
package com.veldalio.radio.player.widgets

enum class PodcastGlanceEpisodeType(val value: Int) {
    HEARD(0),
    NEW(1)
}
