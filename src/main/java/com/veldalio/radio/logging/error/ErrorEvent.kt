/*
 * Error log entry that holds a message and a numeric code, always under the action "error".
 */
package com.veldalio.radio.logging.error

import com.veldalio.radio.logging.BaseLog

class ErrorEvent(val message: String, val code: Int) : BaseLog(action = "error")
