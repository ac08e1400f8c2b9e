/*
 * Log event whose action defaults to "heard_element", carrying logging channels and a settable,
 * nullable session id.
 */
package com.veldalio.radio.logging.heared

import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.BaseLoggingChannel

class HearedElementEvent(
    action: String = "heard_element",
    val channels: List<BaseLoggingChannel>,
    public var sessionId: String? = null,
) : BaseLog(action = action)
