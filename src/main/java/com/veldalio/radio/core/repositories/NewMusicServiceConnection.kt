/*
 * Describes a link to a media service: StateFlows for connection, playback state, position, sleep
 * timer, the now playing and root Media3 items, channels and media ids, plus transport controls
 * and custom commands. play has overloads taking nothing, a MediaItem, or a URL with its ids and
 * state.
 */
package com.veldalio.radio.core.repositories

import android.os.Bundle
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Item
import kotlinx.coroutines.flow.StateFlow

interface NewMusicServiceConnection {
    /**
     * This is an Int, while onLoadingPosition, sleepTimer and seekTo use Long.
     */
    val currentTime: Int
    val channels: StateFlow<List<RadioChannelItem>>
    val playbackState: StateFlow<PlaybackState>
    val onLoadingPosition: StateFlow<Long>
    val sleepTimer: StateFlow<Long>
    val nowPlaying: StateFlow<MediaItem>
    val rootMediaItem: StateFlow<MediaItem>
    fun isConnected(): StateFlow<Boolean>
    /**
     * Returns a PlaybackState, the same type as playbackState, not a number.
     */
    val currentPosition: StateFlow<PlaybackState>
    val radioMediaId: StateFlow<String>
    suspend fun sendCommand(command: String, parameters: Bundle? = null): Boolean

    /**
     * sendCommand(cmd) resolves to the overload without a callback, while sendCommand(cmd) { code,
     * bundle -> } resolves to this one with parameters left null.
     */
    suspend fun sendCommand(
        command: String,
        parameters: Bundle? = null,
        resultCallback: (Int, Bundle) -> Unit
    ): Boolean

    fun pause()
    fun play()
    fun play(mediaItem: MediaItem)
    /**
     * url and playingState may be null while mediaId and lastPlayedUrl may not; item defaults to
     * null.
     */
    fun play(
        url: String?,
        mediaId: String,
        playingState: PlaybackState?,
        lastPlayedUrl: String,
        item: Item? = null,
    )

    fun seekForward()
    fun seekBack()
    fun seekToNext()
    fun seekToPrevious()
    fun seekTo(position: Long)
    fun setPlaybackSpeed(speed: Float)
    fun stop()

    val lastMediaId: StateFlow<String>
}
