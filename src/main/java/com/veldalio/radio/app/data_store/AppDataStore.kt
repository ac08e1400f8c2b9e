package com.veldalio.radio.app.data_store

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * This is also the name of the SharedPreferences file migrated from, so renaming it would leave
 * old values unmigrated. A corrupt file is replaced with empty preferences, dropping stored values
 * instead of failing reads.
 */
internal const val APP_DATASTORE_NAME = "preferenceForApplication"

/**
 *Extension property used to access the [DataStore] named [APP_DATASTORE_NAME] from a [Context].
 *
 * This variable contains all the preferences shared across the app.
 */
@Suppress("PropertyName")
internal val Context.appDataStore : DataStore<Preferences> by preferencesDataStore(
    name = APP_DATASTORE_NAME,
    produceMigrations = {
        listOf(SharedPreferencesMigration(it,APP_DATASTORE_NAME))
    },
    corruptionHandler = ReplaceFileCorruptionHandler{ emptyPreferences() }
)
