/*
 * Base log for stop actions; the action name defaults to stop.
 */
package com.veldalio.radio.logging.stop

import com.veldalio.radio.logging.BaseLog

open class StopEvent(
    action: String = "stop"
) : BaseLog(action)
