/*
 * Volume-up counterpart of VolumeDownEvent: it wraps one channel in a list and leaves sessionId
 * null.
 */
package com.veldalio.radio.logging.event

import com.veldalio.radio.logging.BaseLoggingChannel

class VolumeUpEvent(
    volume: Int,
    channel: BaseLoggingChannel
) : VolumeEvent("volume_up", volume, listOf(channel))
