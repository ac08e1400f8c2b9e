/*
 * Carries per-app settings: channel id, service identifiers, app name and notification ids.
 */
package com.veldalio.radio.core.database

data class AppSettingsData(
    val channelId: Int,
    val oneTrustAppId: String,
    val chromeReceiverId: String,
    val appName: String,
    val playerNotificationId: Int,
    val notificationIcon: Int
)
