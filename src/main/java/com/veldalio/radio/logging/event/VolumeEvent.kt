/*
 * Open base for volume entries that carries the level and its channels; sessionId is mutable and
 * null unless given, so it can be set after construction.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.BaseLoggingChannel

open class VolumeEvent(
    action: String,
    val volume: Int,
    val channels: List<BaseLoggingChannel>,
    var sessionId: String? = null
) : BaseLog(action)
