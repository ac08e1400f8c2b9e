package com.veldalio.radio.core.firebase.database

import com.google.firebase.database.FirebaseDatabase

/**
 * Implementation of [FirebaseSettingsRepository] for handling Realtime Database persistence
 */
class FirebaseSettingsRepositoryImpl(
    private val database: FirebaseDatabase
) : FirebaseSettingsRepository {

    override fun setPersistenceEnabled(enabled: Boolean) {
        // Firebase throws a DatabaseException if persistence is changed after this instance has
        // made any other call, so this must run first.
        database.setPersistenceEnabled(enabled)
    }
}
