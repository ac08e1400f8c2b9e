/*
 * Logs Media3 player errors, load errors and audio sink and codec errors to Timber at info level.
 * Each override first calls the interface's default implementation and then writes one tagged
 * line. An instance keeps no state and does not change playback, so it only has to be registered
 * on a player.
 */
package com.veldalio.radio.player

import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

import java.io.IOException

import timber.log.Timber

class PlayerAnalyticsListener : AnalyticsListener{

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        super.onPlayerError(eventTime, error)
        Timber.i("PlayerAnalytics: OnPlayerError: ${error.message}, ${error.cause}")
    }

    /**
     * The error is null when the player's error is cleared, so this line then prints null as the
     * message.
     */
    override fun onPlayerErrorChanged(eventTime: AnalyticsListener.EventTime, error: PlaybackException?) {
        super.onPlayerErrorChanged(eventTime, error)
        Timber.i("PlayerAnalytics: OnPlayerErrorChanged: ${error?.message}")
    }

    /**
     * wasCanceled is not logged, so canceled loads and failed loads produce the same line.
     */
    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled)
        Timber.i("PlayerAnalytics: onLoadError: ${error.message}")
    }

    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {
        super.onAudioSinkError(eventTime, audioSinkError)
        Timber.i("PlayerAnalytics: onAudioSinkError: ${audioSinkError.message}")
    }

    override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, audioCodecError: Exception) {
        super.onAudioCodecError(eventTime, audioCodecError)
        Timber.i("PlayerAnalytics: onAudioCodecError: ${audioCodecError.message}")
    }
}
