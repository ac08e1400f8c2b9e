package com.veldalio.radio.core.firebase.database

/**
 * Repository for handling low-level persistence settings
 */
interface FirebaseSettingsRepository {
    /**
     * Must be called before the database is used for anything else.
     */
    fun setPersistenceEnabled(enabled: Boolean)
}
