/*
 * Saves the last app version whose new features were seen under one Preferences DataStore key, and
 * reads it back from the first snapshot the DataStore emits.
 */
package com.veldalio.radio.app.utils.storage

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

import com.veldalio.radio.core.persistent.AppDataStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch

class AppKeyValueRepositoryImpl(
    val pref: DataStore<Preferences>
) : AppKeyValueRepository {

    override fun seenTheNewFeatures(appVersion: String) {
        // Each call launches in a fresh IO scope, so it returns before the value is written.
        CoroutineScope(Dispatchers.IO).launch {
            pref.edit {
                it[AppDataStore.NEW_FEATURES_APP_VERSION_KEY] = appVersion
            }
        }
    }

    override suspend fun getTheLatestFeaturesShown(): String? {
        val maxRetryCount = 10
        val data = pref.data
            .retryWhen { _, attempt ->
                attempt <= maxRetryCount
            }
            .firstOrNull()
        // Null when the key was never written or the flow completed without emitting.
        return data?.get(AppDataStore.NEW_FEATURES_APP_VERSION_KEY)
    }
}
