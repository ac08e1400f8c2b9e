package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import kotlinx.coroutines.flow.Flow

/**
 * Repository for channel metadata in the Firebase Realtime Database.
 */
interface FirebaseRealtimeDatabaseRepository {
    /**
     * Gets metadata for a channel from the database.
     * @param channelId the channel to fetch from
     * @return [FirebaseData] of the channel
     */
    fun getMetadataFromDatabase(channelId: Int): Flow<FirebaseData>
    /**
     * A one-shot form of getMetadataFromDatabase that suspends for a single value instead of
     * returning a Flow.
     */
    suspend fun getChannelMetadata(channelId: Int): FirebaseData?
    suspend fun getScheduledMetadata(channelId: Int): FirebaseScheduleData?
}
