/*
 * Abstraction for obtaining the device advertising identifier, suspending while fetching.
 */
package com.veldalio.radio.core.network.ad

interface AdRepository {
    suspend fun getAdId(): AdData
}
