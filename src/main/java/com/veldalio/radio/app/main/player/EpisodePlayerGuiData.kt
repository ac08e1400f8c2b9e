/*
 * Episode player display data that also carries the episode's id.
 */
package com.veldalio.radio.app.main.player

class EpisodePlayerGuiData(
    title: String,
    subtitle: String,
    image: String,
    maxDuration: Long? = null,
    val episodeId: Int
) : PlayerGuiData(title, subtitle, image, maxDuration)
