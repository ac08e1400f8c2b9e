/*
 * Forwards one play event to iLogger as a queued job.
 */
package com.veldalio.radio.player.utils

import com.veldalio.radio.logging.play.PlayEvent

internal fun ReplaceableForwardingPlayer.logPlayJob(loggedEvent: PlayEvent) {
    iLogger.event(loggedEvent)
}
