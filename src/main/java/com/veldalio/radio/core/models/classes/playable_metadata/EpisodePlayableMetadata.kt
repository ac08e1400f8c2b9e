/*
 * Episode playback metadata with podcast and publication fields; podcastTitle is passed up as the
 * base subtitle, and inHouseId is the only nullable field.
 */
package com.veldalio.radio.core.models.classes.playable_metadata

class EpisodePlayableMetadata(
    id: String,
    stream: String,
    val episodeId: Int,
    title: String,
    val publishedDate: String,
    val publishedFriendly: String,
    duration: Int,
    val podcastId: Int,
    val podcastTitle: String,
    val enrichedAdMetadata: Boolean,
    val description: String,
    val inHouseId: Int?,
    image: String
) : UnWiredPlayableMetadata(id, stream, duration, title, podcastTitle, image)
