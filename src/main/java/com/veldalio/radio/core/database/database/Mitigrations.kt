package com.veldalio.radio.core.database.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_29_30: Migration = object : Migration(29, 30) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Column names, types and NOT NULL flags match PrioritizedDownload as it stood at version
        // 30; MIGRATION_30_31 then moves the table to the version-31 names. `order` is backquoted
        // because it is an SQL keyword.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `PrioritizedDownload` (`taskType` TEXT NOT NULL, `url` TEXT NOT NULL, `status` TEXT NOT NULL " +
                ", `timestamp` TEXT NOT NULL " +
                ", `order` INTEGER NOT NULL" +
                ", `localImageUrl` TEXT" +
                ", `fileContent` TEXT" +
                ", PRIMARY KEY(`taskType`));",
        )
        // These tables belong to no entity in ChannelDatabase, and IF EXISTS keeps the drop
        // harmless when one is absent.
        db.execSQL("DROP TABLE IF EXISTS DatabaseChannel")
        db.execSQL("DROP TABLE IF EXISTS ChannelImages")
        db.execSQL("DROP TABLE IF EXISTS ChannelStreams")
        db.execSQL("DROP TABLE IF EXISTS DefaultSettings")
        db.execSQL("DROP TABLE IF EXISTS DiscoveryContentDatabase")
        db.execSQL("DROP TABLE IF EXISTS HomeContentDatabase")
        db.execSQL("DROP TABLE IF EXISTS SettingsDatabase")
    }
}

/**
 * Moves the version-30 table `PrioritizedDownload` to the names PrioritizedDownloadsDao queries:
 * table `prioritized_downloads`, the task key in `upstream_url`, the local image path in
 * `file_path` and the save time in `last_update`. Every row is kept.
 */
val MIGRATION_30_31: Migration = object : Migration(30, 31) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `prioritized_downloads` (`upstream_url` TEXT NOT NULL, `url` TEXT NOT NULL DEFAULT '', `status` TEXT NOT NULL " +
                ", `last_update` TEXT NOT NULL " +
                ", `order` INTEGER NOT NULL DEFAULT 0" +
                ", `file_path` TEXT" +
                ", `fileContent` TEXT" +
                ", PRIMARY KEY(`upstream_url`));",
        )
        db.execSQL(
            "INSERT OR REPLACE INTO `prioritized_downloads` (`upstream_url`, `url`, `status`, `last_update`, `order`, `file_path`, `fileContent`) " +
                "SELECT `taskType`, `url`, `status`, `timestamp`, `order`, `localImageUrl`, `fileContent` FROM `PrioritizedDownload`",
        )
        db.execSQL("DROP TABLE IF EXISTS `PrioritizedDownload`")
    }
}
