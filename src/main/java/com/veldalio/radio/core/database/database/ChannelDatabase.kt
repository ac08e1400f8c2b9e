/*
 * Room database that stores downloaded episodes and prioritized download rows, with Room
 * generating the implementations behind the two abstract DAO accessors.
 */
package com.veldalio.radio.core.database.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.veldalio.radio.core.database.DownloadedEpisode
import com.veldalio.radio.core.database.DownloadedEpisodeDao
import com.veldalio.radio.core.database.prioritized.PrioritizedDownload
import com.veldalio.radio.core.database.prioritized.PrioritizedDownloadsDao

/**
 * Version 31 is the version that the two registered migrations reach; a gap they do not cover
 * drops and recreates the tables.
 */
@Database(
    entities = [
        DownloadedEpisode::class,
        PrioritizedDownload::class
    ],
    version = 31
)
abstract class ChannelDatabase : RoomDatabase() {
    abstract fun downloadedEpisodeDao(): DownloadedEpisodeDao
    abstract fun prioritizedDownloadsDao(): PrioritizedDownloadsDao
}
