/*
 * On each Unit tick, publishes a PlaybackState snapshot to _currentPosition while the player's
 * playWhenReady is true. The snapshot holds the position, duration, nowPlaying's media id and
 * playWhenReady. Once playWhenReady turns false, the collector stops the connection's ticker
 * instead.
 */
package com.veldalio.radio.core.common

import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.player.PlaybackState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class PlaybackStateCollector(
    private val outer: NewMusicServiceConnectionImpl
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The media id comes from nowPlaying rather than from the player, so it is paired with
        // whatever position the player reports at this moment.
        val mediaItemParent: MediaItem = outer.nowPlaying.value
        val player = outer.player

        if (player != null) {
            // playWhenReady is always true when it is emitted here, because this branch requires
            // it.
            if (player.playWhenReady) {
                // playing
                Timber.i("TickerMusicConnection: ${player.currentPosition}")
                outer._currentPosition.emit(
                    PlaybackState(
                        currentPosition = player.currentPosition,
                        duration = player.duration,
                        mediaId = mediaItemParent.mediaId,
                        playWhenReady = player.playWhenReady
                    )
                )
            } else {
                // A paused player stops the ticker here; with a null player neither the emission
                // nor this stop happens.
                outer.ticker.stopTimer()
            }
        }
    }
}
