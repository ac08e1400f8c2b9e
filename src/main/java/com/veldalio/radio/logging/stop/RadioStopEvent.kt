/*
 * Stop log with the action stop_radio, carrying a reason, the channels and a settable session id.
 */
package com.veldalio.radio.logging.stop

import com.veldalio.radio.logging.BaseLoggingChannel

open class RadioStopEvent(val reason: String, val channels: List<BaseLoggingChannel>, var sessionId: String? = null) : StopEvent("stop_radio") {
}
