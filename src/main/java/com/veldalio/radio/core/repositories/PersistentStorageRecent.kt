/*
 * Stores and reads the recently played item as PlayableMetadata and the last radio channel as an
 * Int, each with a Flow, plus the built stream URL and FCM token.
 */
package com.veldalio.radio.core.repositories

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import kotlinx.coroutines.flow.Flow

interface PersistentStorageRecent {
    suspend fun loadRecentPlayedElement(): PlayableMetadata?
    suspend fun saveRecentPlayedElement(description: PlayableMetadata)
    val latestLastPlayedFlow: Flow<PlayableMetadata?>
    suspend fun getLatestLastPlayedOrCurrentRadio(): Flow<PlayableMetadata?>

    @Throws(InterruptedException::class)
    suspend fun latestMediaAsMediaItem(): MediaItem?
    suspend fun getLatestRadioChannelPlayedFlow(): Flow<Int>

    @Throws(InterruptedException::class)
    fun loadLastPlayedRadioChannel(): Int
    fun saveLastPlayedRadioChannel(channelId: Int)
    suspend fun saveCurrentBuiltStreamUrl(currentUrl: String)
    suspend fun saveFcmToken(token: String)
}
