/*
 * The content an image container can hold is either an episode together with its place, progress
 * and completion flag, or a podcast alone.
 */
package com.veldalio.radio.app.ui.podcast.component

import com.veldalio.radio.core.models.classes.PodcastProgress

sealed class ImageContainerMoreTypes {
    data class Episode(
        val episode: com.veldalio.radio.core.network.model.Episode,
        val place: ImageContainerMorePlace,
        val progress: PodcastProgress,
        val completed: Boolean
    ) : ImageContainerMoreTypes()

    data class Podcast(val podcast: com.veldalio.radio.core.network.model.Podcast) :
        ImageContainerMoreTypes()
}
