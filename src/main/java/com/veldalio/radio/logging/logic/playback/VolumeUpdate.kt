/*
 * Requests logging a volume change with the current element's elapsed playback time.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.event.VolumeEvent

data class VolumeUpdate(val volumeEvent: VolumeEvent) : PlaybackLogging()
