@file:JvmName("DownloadedEpisodeKt")

package com.veldalio.radio.core.database

import com.veldalio.radio.core.network.model.Episode

/**
 * Maps stored [DownloadedEpisode] rows into domain [Episode]s.
 */
fun List<DownloadedEpisode>.asDomainModel(): List<Episode> = map {
    // publishedDateFriendly is not stored, so it stays null here. downloadedFilePath,
    // downloadedTimestamp, downloadedBytes and downloadStatus are not copied, so an Episode built
    // this way no longer refers to the local file.
    Episode(
        description = it.description,
        durationFormatted = it.durationFormatted,
        duration = it.duration,
        fileSize = it.fileSize,
        id = it.id,
        podcastId = it.podcastId,
        podcastTitle = it.podcastTitle,
        publishedDate = it.publishedDate,
        publishedDateFormatted = it.publishedDateFormatted,
        timeStamp = it.timeStamp,
        title = it.title,
        type = it.type,
        url = it.url,
        imageUrl = it.imageUrl,
        inHouse = it.inHouse,
        inHouseId = it.inHouseId,
        enrichedAdMetadata = it.enrichedMetadata,
        shareUrl = it.shareUrl
    )
}
