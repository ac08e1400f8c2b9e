/*
 * Gives every Context one shared preferences DataStore for player data, named by the constant
 * below. On first access, it copies values from the SharedPreferences file with the same name.
 */
@file:JvmName("PlayerDataStoreKt")

package com.veldalio.radio.player.data_store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

const val PLAYER_DATASTORE_NAME: String = "app_recent_song"

/**
 * The preferencesDataStore delegate keeps one DataStore per process for this name. A corrupt file
 * is replaced with empty preferences instead of failing reads.
 */
val Context.playerDataStore: DataStore<Preferences> by preferencesDataStore(
    name = PLAYER_DATASTORE_NAME,
    corruptionHandler = ReplaceFileCorruptionHandler(
        produceNewData = { emptyPreferences() },
    ),
    produceMigrations = { context ->
        listOf(
            SharedPreferencesMigration(context, PLAYER_DATASTORE_NAME),
        )
    },
)
