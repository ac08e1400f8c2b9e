package com.veldalio.radio.core.database.prioritized

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Fields must stay in step with the CREATE TABLE in MIGRATION_29_30.
 */
@Entity
data class PrioritizedDownload(
    @PrimaryKey
    val taskType: String,
    val url: String,
    val status: String,
    val timestamp: String,
    val order: Int,
    val localImageUrl: String?,
    val fileContent: String?,
)
