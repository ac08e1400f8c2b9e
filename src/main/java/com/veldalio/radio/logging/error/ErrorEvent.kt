package com.veldalio.radio.logging.error

import com.veldalio.radio.logging.BaseLog

class ErrorEvent(message: String, code: Int) : BaseLog(action = "error")
