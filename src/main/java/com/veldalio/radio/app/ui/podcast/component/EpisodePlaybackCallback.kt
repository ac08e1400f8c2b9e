/*
 * Binds an episode to a playback handler, so callers supply only the requested state; the
 * episode's possibly null id is added on each call.
 */
package com.veldalio.radio.app.ui.podcast.component

import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

internal class EpisodePlaybackCallback(
    private val onPlayback: (Int?, PlaybackState) -> Unit,
    private val item: Episode
) : (PlaybackState) -> Unit {
    override fun invoke(it: PlaybackState) {
        onPlayback(item.id, it)
    }
}
