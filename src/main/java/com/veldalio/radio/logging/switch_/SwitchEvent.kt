/*
 * Log for a channel switch with the default action switch_radio, carrying the channels and a
 * session id that can be set after construction.
 */
package com.veldalio.radio.logging.switch_

import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.BaseLoggingChannel

class SwitchEvent(
    action: String = "switch_radio",
    val channels: List<BaseLoggingChannel>,
    var sessionId: String? = null
) : BaseLog(action) {
}
