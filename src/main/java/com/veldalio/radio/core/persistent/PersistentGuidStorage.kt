/*
 * Keeps a random UUID as a lasting device identifier under AppDataStore.UNIQUE_GUID_DEVICE_ID.
 * createDeviceId writes one only when none is stored, and getGuidId reads the value, calling
 * createDeviceId first when it is missing.
 */
package com.veldalio.radio.core.persistent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import java.util.UUID
import kotlinx.coroutines.flow.firstOrNull

class PersistentGuidStorage(private val appPreference: DataStore<Preferences>) {

    suspend fun createDeviceId() : GuidStateStorage {
        val uniqueId = appPreference.data.firstOrNull()?.get(AppDataStore.UNIQUE_GUID_DEVICE_ID)

        // A null or blank value counts as absent, so a new UUID replaces it and the method returns
        // CREATED.
        return if(uniqueId.isNullOrBlank()){
            appPreference.edit {
                it[AppDataStore.UNIQUE_GUID_DEVICE_ID] = UUID.randomUUID().toString()
            }
            GuidStateStorage.CREATED
        } else {
            GuidStateStorage.ALREADY_CREATED
        }
    }

    suspend fun getGuidId(): String {
        var guidId = appPreference.data.firstOrNull()?.get(AppDataStore.UNIQUE_GUID_DEVICE_ID)

        // Only null leads to creation here, so a stored blank string is returned as it is.
        if(guidId == null) {
            // No id stored yet: create one and read it back
            createDeviceId()
            guidId = appPreference.data.firstOrNull()?.get(AppDataStore.UNIQUE_GUID_DEVICE_ID)
        }
        return guidId ?:""
    }

    enum class GuidStateStorage{
        CREATED,
        ALREADY_CREATED
    }
}
