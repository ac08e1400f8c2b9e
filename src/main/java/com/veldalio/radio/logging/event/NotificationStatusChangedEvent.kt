/*
 * Records a notification status string; because action comes first and has a default, callers must
 * name status to keep that default.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLog

class NotificationStatusChangedEvent(
    action: String = "notification_status_changed",
    val status: String
) : BaseLog(action)
