/*
 * Volume-down entry that wraps its single channel in a list and leaves sessionId null.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLoggingChannel

class VolumeDownEvent(
    volume: Int,
    channel: BaseLoggingChannel
) : VolumeEvent("volume_down", volume, listOf(channel))
