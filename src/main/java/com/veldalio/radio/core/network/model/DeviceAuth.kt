/*
 * Bundles a nullable key and token; device defaults to android-automotive.
 */
package com.veldalio.radio.core.network.model

data class DeviceAuth(
    val deviceKey: String?,
    val token: String? = null,
    val device: String = "android-automotive",
)
