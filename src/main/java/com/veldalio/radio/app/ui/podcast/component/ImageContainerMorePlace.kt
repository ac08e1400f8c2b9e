/*
 * Names the places an image container can refer to: episode, podcast or both.
 */
package com.veldalio.radio.app.ui.podcast.component

enum class ImageContainerMorePlace{
    EpisodePlace,
    PodcastPlace,
    BothPlace
}
