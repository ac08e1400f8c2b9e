/*
 * Implements RadioWidgetStateRepository by handing out the music service connection's own
 * StateFlows unchanged, so widget code observes exactly what that connection publishes. Each
 * getter returns that connection's property on every call. Nothing is filtered, combined or cached
 * in this class.
 */
package com.veldalio.radio.player.widgets.radiowidget

import androidx.media3.common.MediaItem

import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.repositories.NewMusicServiceConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow

class RadioWidgetStateRepositoryImpl(
    private val musicServiceConnection: NewMusicServiceConnection
) : RadioWidgetStateRepository {

    val scope = CoroutineScope(Job())

    override fun channels(): StateFlow<List<RadioChannelItem>> {
        return musicServiceConnection.channels
    }

    override fun playbackState(): StateFlow<PlaybackState> {
        return musicServiceConnection.playbackState
    }

    override fun nowPlaying(): StateFlow<MediaItem> {
        return musicServiceConnection.nowPlaying
    }

    override fun lastMediaId(): StateFlow<String?> {
        return musicServiceConnection.lastMediaId
    }
    override fun radioMediaId(): StateFlow<String?> {
        return musicServiceConnection.radioMediaId
    }
}
