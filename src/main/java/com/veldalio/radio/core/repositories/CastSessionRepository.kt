/*
 * Exposes whether a cast session is active as a Boolean Flow.
 */
package com.veldalio.radio.core.repositories

import kotlinx.coroutines.flow.Flow

interface CastSessionRepository {
    fun isCastingFlow(): Flow<Boolean>
}
