package com.veldalio.radio.core.repositories

import android.os.Bundle
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Item
import kotlinx.coroutines.flow.StateFlow

interface NewMusicServiceConnection {
    /**
     * This is an Int, while getOnLoadingPosition, getSleepTimer and seekTo use Long.
     */
    val currentTime: Int
    fun getChannels(): StateFlow<List<RadioChannelItem>>
    fun getPlaybackState(): StateFlow<PlaybackState>
    fun getOnLoadingPosition(): StateFlow<Long>
    fun getSleepTimer(): StateFlow<Long>
    fun getNowPlaying(): StateFlow<MediaItem>
    fun getRootMediaItem(): StateFlow<MediaItem>
    fun isConnected(): StateFlow<Boolean>
    /**
     * Returns a PlaybackState, the same type as getPlaybackState, not a number.
     */
    fun getCurrentPosition(): StateFlow<PlaybackState>
    fun getRadioMediaId(): StateFlow<String>
    suspend fun sendCommand(command: String, parameters: Bundle? = null): Boolean

    /**
     * This overload also hands resultCallback an Int and a Bundle, and parameters still defaults
     * to null.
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
     * Only item has a default, which is null, so every other argument must be supplied.
     */
    fun play(
        url: String,
        mediaId: String,
        playingState: PlaybackState,
        lastPlayedUrl: String,
        item: Item? = null,
    )

    fun seekForward()
    fun seekBack()
    fun seekTo(position: Long)
    fun setPlaybackSpeed(speed: Float)
    fun stop()

    fun getLastMediaId(): StateFlow<String>
}
