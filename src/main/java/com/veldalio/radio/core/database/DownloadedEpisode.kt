/*
 * Room entity for one downloaded podcast episode, storing its metadata together with the local
 * file path and download progress, one row per episode id.
 */
package com.veldalio.radio.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is not generated, so it comes from the episode itself; shareUrl's column defaults to SQL
 * NULL when a row is written without it.
 */
@Entity(tableName = DATABASE_TABLE_DOWNLOADED_PODCASTS)
data class DownloadedEpisode(
    @PrimaryKey(autoGenerate = false)
    val id: Int,
    val downloadedTimestamp: String,
    val description: String,
    val durationFormatted: String,
    val duration: Int,
    val fileSize: Int?,
    val podcastId: Int,
    val publishedDate: String,
    val publishedDateFormatted: String,
    val timeStamp: String,
    val title: String,
    val type: String,
    val url: String,
    val imageUrl: String,
    val downloadedFilePath: String,
    val inHouse: Boolean,
    val inHouseId: Int?,
    val enrichedMetadata: Boolean,
    val podcastTitle: String,
    val downloadedBytes: Long?,
    val downloadStatus: String?,
    @ColumnInfo(defaultValue = "NULL")
    val shareUrl: String?
)
