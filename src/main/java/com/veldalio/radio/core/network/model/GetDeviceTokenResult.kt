/*
 * Carries a status, a token and expiresInSeconds, each nullable.
 */
package com.veldalio.radio.core.network.model

data class GetDeviceTokenResult(
    val status: String?,
    val token: String?,
    val expiresInSeconds: Int?
)
