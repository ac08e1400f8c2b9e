package com.veldalio.radio.core.database.prioritized

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Fields stood in step with the CREATE TABLE in MIGRATION_29_30 (table `PrioritizedDownload`,
 * schema version 30); from version 31 they are stored under the names PrioritizedDownloadsDao
 * queries (table `prioritized_downloads`), and MIGRATION_30_31 moves the rows across.
 */
@Entity(tableName = "prioritized_downloads")
data class PrioritizedDownload(
    @PrimaryKey
    @ColumnInfo(name = "upstream_url")
    val taskType: String,
    @ColumnInfo(defaultValue = "")
    val url: String,
    val status: String,
    @ColumnInfo(name = "last_update")
    val timestamp: String,
    @ColumnInfo(defaultValue = "0")
    val order: Int,
    @ColumnInfo(name = "file_path")
    val localImageUrl: String?,
    val fileContent: String?,
)
