/*
 * Implements the channel repository by returning the app repository's channel flow directly,
 * without filtering, mapping or caching anything.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.RadioChannelItem
import kotlinx.coroutines.flow.Flow

class RadioChannelRepositoryImpl(
    private val appRepository: AppRepository
): RadioChannelRepository {
    override fun getChannelsByFlow(): Flow<List<RadioChannelItem>> {
        return appRepository.channelsByFlow
    }
}
