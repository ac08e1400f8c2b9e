/*
 * Declares a suspending lookup that returns engagement state for a song, keyed by an integer
 * channel, as a StateFlow.
 */
package com.veldalio.radio.player.song

import com.veldalio.radio.core.sealed.engagement.player.SongEngagementState

import kotlinx.coroutines.flow.StateFlow

interface SongEngagementRepository {
    suspend fun getMusicMetadataFromDatabase(
        channel: Int
    ): StateFlow<SongEngagementState>
}
