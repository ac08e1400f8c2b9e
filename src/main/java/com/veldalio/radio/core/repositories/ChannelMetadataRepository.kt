/*
 * Serves channel metadata keyed by Int id, either as a StateFlow of the whole map or as a Flow for
 * one channel.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.FirebaseData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface ChannelMetadataRepository {
    fun getChannelsFlow(): StateFlow<Map<Int, FirebaseData>>
    fun getChannelsFlowById(id: Int): Flow<FirebaseData>
}
