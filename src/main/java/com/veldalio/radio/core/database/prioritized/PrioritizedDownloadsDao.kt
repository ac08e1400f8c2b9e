/*
 * Room queries over the prioritized_downloads table, which is keyed by task type name in
 * upstream_url, with status filters that decide which rows count as usable.
 */
package com.veldalio.radio.core.database.prioritized

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PrioritizedDownloadsDao {

    //region GET
    @Query("SELECT * FROM prioritized_downloads WHERE status != 'PENDING' AND upstream_url = :taskType LIMIT 1")
    fun get(taskType: String): PrioritizedDownload?
    //endregion

    //region GET
    @Query("SELECT * FROM prioritized_downloads")
    fun getAll(): Flow<List<PrioritizedDownload>?>
    //endregion

    //region GET
    @Query(
        """
        SELECT * FROM prioritized_downloads
        WHERE status != 'PENDING'
        AND status != 'INVALIDATED'
        AND upstream_url = :taskType
        LIMIT 1
        """,
    )
    /**
     * Unlike get, this also hides INVALIDATED rows, so the flow emits null while a task is pending
     * or invalidated.
     */
    fun getFlow(taskType: String): Flow<PrioritizedDownload?>
    //endregion

    //region GET IMAGE URI
    @Query(
        """
        SELECT file_path FROM prioritized_downloads
        WHERE status = 'SUCCESS'
        AND upstream_url = :task
        LIMIT 1
        """,
    )
    /**
     * Only SUCCESS rows yield a path, so this emits null until the image download succeeds; Room
     * binds the enum by its name.
     */
    fun getImageUrl(
        task: PrioritizedTaskType = PrioritizedTaskType.SPLASHSCREEN,
    ): Flow<String?>
    //endregion

    //region SAVE
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(task: PrioritizedDownload)
    //endregion

    //region UPDATE FILE
    @Query(
        "INSERT OR REPLACE INTO prioritized_downloads (upstream_url, status, file_path, last_update) VALUES (:url, :status, :fileContent, :timestamp)",
    )
    /**
     * With INSERT OR REPLACE, SQLite deletes any row clashing on a unique key and inserts a fresh
     * one, so unlisted columns revert to defaults.
     */
    fun updateFile(url: String, status: String, fileContent: String, timestamp: String)
    //endregion

    //region UPDATE IMAGE
    @Query(
        "INSERT OR REPLACE INTO prioritized_downloads (upstream_url, status, file_path, last_update) VALUES (:url, :status, :imageUri, :timestamp)",
    )
    /**
     * Same replace behaviour as updateFile; the image URI is stored in file_path, where
     * getImageUrl reads it back.
     */
    fun updateImage(url: String, status: String, imageUri: String, timestamp: String)
    //endregion
}
