/*
 * Reports the device's connectivity through Android's ConnectivityManager: whether the active
 * network is validated, a transport label, the metered flag, and the first non-loopback IPv6
 * address on an up, non-virtual interface. getBaseProperties combines the transport label and IPv6
 * address with caller-supplied values into a BaseProperties. observeNetworkConnectivity wraps a
 * default-network callback in a callbackFlow. Each callback maps to a NetworkState, and the
 * callback is unregistered when collection stops.
 */
package com.veldalio.radio.core.network.api

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.veldalio.radio.core.network.ad.AdRepository
import com.veldalio.radio.core.network.logging.BaseProperties
import com.veldalio.radio.core.network.state.NetworkState
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class NetworkStateRepositoryImpl(
    private val connectivityManager: ConnectivityManager,
    private val adRepository: AdRepository
) : NetworkStateRepository {

    /**
     * Returns true only when capabilities are returned for the active network and include
     * validated; when no capabilities come back the result is false.
     */
    override fun isConnected(): Boolean {
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return if (networkCapabilities != null) {
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } else {
            false
        }
    }

    override fun transportType(): String {
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
        // "wifi". Ethernet, VPN-only or missing capabilities all report "offline".
        return if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) "wifi"
        else if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) "mobil"
        else "offline"
    }

    /**
     * Delegates to the platform flag for the active network and does not check whether that
     * network is validated.
     */
    override fun isMetered(): Boolean {
        return connectivityManager.isActiveNetworkMetered
    }

    override suspend fun getBaseProperties(
        userId: String,
        loggedIn: Boolean,
        isAutomotive: Boolean,
        installationGuid: String
    ): BaseProperties {
        // Arguments are positional and must follow BaseProperties' constructor order. A missing
        // IPv6 address becomes an empty string, and the client label is "app" unless isAutomotive
        // is true.
        return BaseProperties(
            transportType(),
            getIpv6Address().orEmpty(),
            userId,
            loggedIn,
            if (!isAutomotive) "app" else "android automotive",
            installationGuid
        )
    }

    override fun getIpv6Address(): String? {
        try {
            // Any failure while listing interfaces is caught by the outer handler, and the method
            // then returns null.
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (networkInterface in interfaces) {
                try {
                    // A SocketException from these checks skips only this interface, and the
                    // search continues with the next one.
                    if (networkInterface.isLoopback || !networkInterface.isUp || networkInterface.isVirtual) {
                        continue
                    }
                    for (address in networkInterface.inetAddresses) {
                        // IPv4 addresses are skipped, while link-local IPv6 addresses can still
                        // match. The first match in enumeration order wins.
                        if (!address.isLoopbackAddress && address is Inet6Address && address.hostAddress != null) {
                            // Strip the scope id suffix (e.g. "%wlan0")
                            return address.hostAddress!!.split("%")[0]
                        }
                    }
                } catch (ex: SocketException) {
                    // Ignored
                }
            }
        } catch (ex: Exception) {
            // Ignored
        }
        // Reached when no interface yields an IPv6 address or when listing fails.
        return null
    }

    override fun observeNetworkConnectivity(): Flow<NetworkState> {
        // distinctUntilChanged collapses repeated states into one emission. For example, AVAILABLE
        // from onAvailable followed by AVAILABLE from onCapabilitiesChanged reaches collectors
        // once.
        return callbackFlow {

            // The callback methods are not suspending, so each state is sent from a coroutine
            // launched in the producer scope.
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Capabilities are read before launching, so the decision reflects them at the
                    // moment the callback fires.
                    val isValidNetworkCapabilities = isNetworkCapabilitiesValid(
                        connectivityManager.getNetworkCapabilities(network)
                    )

                    launch {
                        if (isValidNetworkCapabilities) {
                            send(NetworkState.AVAILABLE)
                        } else {
                            send(NetworkState.UNAVAILABLE)
                        }
                    }
                }

                override fun onLosing(network: Network, maxMsToLive: Int) {
                    super.onLosing(network, maxMsToLive)
                    launch {
                        send(NetworkState.LOSING)
                    }
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    launch {
                        send(NetworkState.LOST)
                    }
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    launch {
                        send(NetworkState.UNAVAILABLE)
                    }
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    val isValidNetworkCapabilities = isNetworkCapabilitiesValid(networkCapabilities)

                    // Re-applying the same rule here means validation arriving after onAvailable
                    // turns an earlier UNAVAILABLE into AVAILABLE.
                    if (!isValidNetworkCapabilities) {
                        launch {
                            send(NetworkState.UNAVAILABLE)
                        }
                    } else {
                        launch {
                            send(NetworkState.AVAILABLE)
                        }
                    }
                }

            }

            // The default-network callback makes every state refer to whichever network the system
            // currently uses as its default.
            connectivityManager.registerDefaultNetworkCallback((networkCallback))

            // awaitClose suspends the producer until the collector cancels. Unregistering here
            // stops the callbacks; without it, they would keep launching sends into a closed flow.
            awaitClose {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }

        }.distinctUntilChanged()
    }

    /**
     * A network must have internet and validated capabilities plus a Wi-Fi, VPN, cellular or
     * ethernet transport. A validated Wi-Fi network with internet yields true, while cellular not
     * yet validated yields false and maps to UNAVAILABLE.
     */
    private fun isNetworkCapabilitiesValid(networkCapabilities: NetworkCapabilities?): Boolean {
        return networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }
}
