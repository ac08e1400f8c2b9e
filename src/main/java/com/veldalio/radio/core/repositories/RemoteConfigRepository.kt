/*
 * Reads Boolean Remote Config values by key, and emits updates as a ConfigUpdate paired with the
 * FirebaseRemoteConfig instance.
 */
package com.veldalio.radio.core.repositories

import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.Pair
import kotlinx.coroutines.flow.Flow

/**
 * Abstraction over Firebase Remote Config.
 */
interface RemoteConfigRepository {
    fun getBoolean(key: String): Boolean
    fun onUpdate(): Flow<Pair<ConfigUpdate, FirebaseRemoteConfig>>
}
