/*
 * Exposes Firebase Remote Config real-time updates as a cold Flow and reads boolean values by key.
 * Each collector of onUpdate registers its own listener, which is removed when that collector
 * stops.
 */
package com.veldalio.radio.core.firebase.remote_config

import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.veldalio.radio.core.repositories.RemoteConfigRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class RemoteConfigRepositoryImpl(private val remoteConfig: FirebaseRemoteConfig) : RemoteConfigRepository {

    override fun onUpdate(): Flow<Pair<ConfigUpdate, FirebaseRemoteConfig>> = callbackFlow {
        val configUpdateListener = object : ConfigUpdateListener {
            override fun onUpdate(configUpdate: ConfigUpdate) {
                // trySend never suspends the Firebase callback; if the channel buffer is full, the
                // update is dropped.
                trySend(Pair(configUpdate, remoteConfig))
            }

            override fun onError(error: FirebaseRemoteConfigException) {
                // Update errors are ignored; the flow stays open.
            }
        }
        val configUpdateListenerRegistration = remoteConfig.addOnConfigUpdateListener(configUpdateListener)
        // Keeps the flow open until cancellation, then unregisters the listener so Firebase stops
        // calling it.
        awaitClose { configUpdateListenerRegistration.remove() }
    }
    override fun getBoolean(key: String) = remoteConfig.getBoolean(key)
}
