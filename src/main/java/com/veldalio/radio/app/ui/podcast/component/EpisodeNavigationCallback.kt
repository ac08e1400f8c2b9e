/*
 * Binds one episode to a navigation handler, giving a no-argument click callback that passes that
 * episode.
 */
package com.veldalio.radio.app.ui.podcast.component

import com.veldalio.radio.core.network.model.Episode

internal class EpisodeNavigationCallback(
    private val onNavigate: (Episode) -> Unit,
    private val item: Episode
) : () -> Unit {
    override fun invoke() {
        onNavigate(item)
    }
}
