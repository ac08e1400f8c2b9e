/*
 * Exposes whether a cast session is connected, as a stream of boolean values.
 */
package com.veldalio.radio.player.cast

import kotlinx.coroutines.flow.Flow

interface CastSessionRepository {
    fun isCastingFlow(): Flow<Boolean>
}
