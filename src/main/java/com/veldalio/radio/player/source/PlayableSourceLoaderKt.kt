/*
 * Builds episode playback metadata from a network episode and an optional podcast. It also shows a
 * short toast when an episode lookup returns nothing; PlayableSourceLoader calls both functions.
 */
@file:JvmName("PlayableSourceLoaderKt")

package com.veldalio.radio.player.source

import android.widget.Toast
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast

fun transformEpisodeToMetadata(
    mediaId: String,
    episode: Episode,
    podcast: Podcast? = null
): EpisodePlayableMetadata {
    // Missing fields fall back to empty strings, zero or false. inHouseId takes the podcast's
    // channelId converted with toInt when one is given, otherwise the episode's own value. image
    // prefers the episode's imageUrl, then the podcast's, then empty.
    return EpisodePlayableMetadata(
        id = mediaId,
        stream = episode.url ?: "",
        episodeId = episode.id ?: 0,
        title = episode.title ?: "",
        publishedDate = episode.publishedDate ?: "",
        publishedFriendly = episode.publishedDateFriendly ?: "",
        duration = episode.duration ?: 0,
        podcastId = episode.podcastId ?: 0,
        podcastTitle = episode.podcastTitle ?: "",
        enrichedAdMetadata = episode.enrichedAdMetadata ?: false,
        description = episode.description ?: "",
        inHouseId = podcast?.channelId?.toInt() ?: episode.inHouseId,
        image = episode.imageUrl ?: podcast?.imageUrl ?: ""
    )

}

/**
 * Runs when an episode id gives no episode from the API: tells the user that something went wrong.
 */
fun emptyEpisodesFallback(loader: PlayableSourceLoader) {
    // The toast uses the loader's Application context, so it does not depend on an activity. It
    // must run on the main thread, which the loader arranges through MainScope.
    Toast.makeText(
        loader.context,
        "Noe gikk galt, prøv igjen senere",
        Toast.LENGTH_SHORT
    ).show()
}
