/*
 * Log entry that carries an integer engagement value and a list of BaseLoggingChannel, and passes
 * an action with a default value to BaseLog.
 */
package com.veldalio.radio.logging.engagement

import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.BaseLoggingChannel

class UserEngagementEvent(
    action: String = "user_engagement",
    val value: Int,
    val channels: List<BaseLoggingChannel>
) : BaseLog(action)
