/*
 * Wraps a volume event stamped with the current time; it is sent but never added to session
 * history.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.event.VolumeEvent

class VolumeEventPlaybackElement(
    startTime: Long,
    val volumeEvent: VolumeEvent,
) : PlaybackElement(startTime = startTime)
