/*
 * Log with action UpdateTimerEvent that carries a millisecond count.
 */
package com.veldalio.radio.logging.update

import com.veldalio.radio.logging.BaseLog

class UpdateTimerEvent(val currentMilliseconds: Long) : BaseLog("UpdateTimerEvent") {
}
