/*
 * Open base for user-account log entries: subclasses supply the action and get category C0004
 * unless they pass another one, which goes on to BaseLog.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.OneTrustCategory

open class LoggerUserEvent(
    action: String,
    oneTrustCategory: OneTrustCategory = OneTrustCategory.C0004
) : BaseLog(action = action, oneTrustCategory = oneTrustCategory)
