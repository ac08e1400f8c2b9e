/*
 * Wraps a podcast navigation handler, forwarding the received podcast id unchanged.
 */
package com.veldalio.radio.app.ui.podcast.component

internal class PodcastNavigationCallback(private val onNavigateToPodcast: (Int) -> Unit) : (Int) -> Unit {
    override fun invoke(it: Int) {
        onNavigateToPodcast(it)
    }
}
