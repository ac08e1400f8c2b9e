/*
 * Two states of a device token: still pending, or ready.
 */
package com.veldalio.radio.core.network.model

enum class DeviceTokenStatus {
    Pending,
    Ready,
}
