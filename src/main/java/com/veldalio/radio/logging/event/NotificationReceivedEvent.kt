/*
 * Log entry for a received notification, identified by its string id, with a default action that
 * callers can replace.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLog

class NotificationReceivedEvent(
    val id: String,
    action: String = "notification_received"
) : BaseLog(action)
