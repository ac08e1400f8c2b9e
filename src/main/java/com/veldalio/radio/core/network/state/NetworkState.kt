/*
 * Names four connectivity states: available, losing, lost and unavailable.
 */
package com.veldalio.radio.core.network.state

enum class NetworkState {
    AVAILABLE,
    LOSING,
    LOST,
    UNAVAILABLE
}
