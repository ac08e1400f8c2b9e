/*
 * Holds a notification's id, pxType, title, message and URL, all nullable.
 */
package com.veldalio.radio.core.network.model

data class SilentNotification(val notificationId: String?, val pxType: String?, val title: String?, val message: String?, val url: String?)
