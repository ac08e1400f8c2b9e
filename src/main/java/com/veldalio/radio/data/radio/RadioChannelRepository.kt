/*
 * Supplies the channel list as a flow for callers to collect.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.RadioChannelItem
import kotlinx.coroutines.flow.Flow

interface RadioChannelRepository {
    fun getChannelsByFlow(): Flow<List<RadioChannelItem>>
}
