/*
 * Holds the nullable device key and connect URL from registration.
 */
package com.veldalio.radio.core.network.model

data class DeviceKeyRegistrationResponse(
    val deviceKey: String?,
    val connectUrl: String?,
)
