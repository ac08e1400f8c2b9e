/*
 * Room access to the downloaded-episodes table: Flow queries re-emit whenever the table changes,
 * the other reads return a single result, and the rest insert, delete or total file sizes.
 */
package com.veldalio.radio.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Database methods related to downloadable podcasts
 */
@Dao
interface DownloadedEpisodeDao {

    /**
     * Emits the full list again after every change to the table.
     */
    @Query("SELECT * FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS")
    fun getDownloadedPodcasts(): Flow<List<DownloadedEpisode>>

    @Query("SELECT * FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS")
    fun getDownloadedPodcastsOnce(): List<DownloadedEpisode>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS WHERE id = :id")
    fun getDownloadedPodcastById(id: Int): DownloadedEpisode?

    @Query("SELECT downloadedFilePath FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS WHERE id = :id")
    fun getDownloadedFilePathBasedOnId(id: Int): String?

    @Query("SELECT EXISTS(SELECT * FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS WHERE id = :id)")
    fun isEpisode(id: Int): Boolean

    @Query("SELECT EXISTS(SELECT * FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS WHERE id = :id)")
    fun isEpisodeFlow(id: Int): Flow<Boolean>

    /**
     * REPLACE makes saving an episode whose id is already stored overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addDownloadedPodcast(episode: DownloadedEpisode)

    /**
     * This overload takes no id and clears every downloaded row.
     */
    @Query("DELETE FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS")
    fun removeDownloadedPodcast()

    @Query("DELETE FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS WHERE id = :id")
    fun removeDownloadedPodcast(id: Int)

    /**
     * Sums fileSize in bytes, skipping nulls, and divides by 1024*1024 to give megabytes as
     * two-decimal text, e.g. 3145728 bytes gives 3.00.
     */
    @Query("SELECT FORMAT('%.2f',(SUM(fileSize))/(1024.0*1024.0)) FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS")
    fun getSumFileSizeOfAllDownloadedPodcastsOnce(): String?

    @Query("SELECT FORMAT('%.2f',(SUM(fileSize))/(1024.0*1024.0)) FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS")
    fun getSumFileSizeOfAllDownloadedPodcasts(): Flow<String>

    /**
     * Skips offset rows and returns at most limit rows, e.g. limit 20 with offset 40 gives the
     * third page of 20.
     */
    @Query("SELECT * FROM $DATABASE_TABLE_DOWNLOADED_PODCASTS LIMIT :limit OFFSET :offset")
    suspend fun getPagedList(limit: Int, offset: Int) : List<DownloadedEpisode>
}
