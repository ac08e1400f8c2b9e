package com.veldalio.radio.core.database.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_29_30: Migration = object : Migration(29, 30) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Column names, types and NOT NULL flags must match PrioritizedDownload exactly, or Room's
        // schema check fails when the database opens. `order` is backquoted because it is an SQL
        // keyword.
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
