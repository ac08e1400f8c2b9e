/*
 * Closed set of requests that the repository's consumer loop dispatches on, one branch each.
 */
package com.veldalio.radio.logging.logic.playback

sealed class PlaybackLogging
