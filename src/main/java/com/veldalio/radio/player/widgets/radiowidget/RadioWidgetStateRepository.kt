/*
 * Read-only contract through which the radio widget observes player data. Each value is exposed as
 * a StateFlow, so readers always get a current value.
 */
package com.veldalio.radio.player.widgets.radiowidget

import androidx.media3.common.MediaItem

import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.player.PlaybackState

import kotlinx.coroutines.flow.StateFlow

interface RadioWidgetStateRepository {
    fun channels(): StateFlow<List<RadioChannelItem>>
    fun playbackState(): StateFlow<PlaybackState>
    fun nowPlaying(): StateFlow<MediaItem>
    fun lastMediaId(): StateFlow<String?>
    fun radioMediaId(): StateFlow<String?>
}
