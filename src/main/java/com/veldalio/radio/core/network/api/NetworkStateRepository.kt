/*
 * Abstraction over device connectivity: a one-off connected check, a flow of connectivity changes,
 * transport and metering details, and base properties for logging.
 */
package com.veldalio.radio.core.network.api

import com.veldalio.radio.core.network.logging.BaseProperties
import com.veldalio.radio.core.network.state.NetworkState

import kotlinx.coroutines.flow.Flow

interface NetworkStateRepository {
    fun isConnected(): Boolean
    fun observeNetworkConnectivity(): Flow<NetworkState>
    fun transportType(): String
    suspend fun getBaseProperties(userId: String, loggedIn: Boolean, isAutomotive: Boolean, installationGuid: String): BaseProperties
    fun getIpv6Address(): String?
    fun isMetered(): Boolean

}
