/*
 * Wraps a no-argument callback as a function object whose invoke simply calls it.
 */
package com.veldalio.radio.app.ui.podcast.episodes

private class NavigateToPodcastAction(private val onNavigateToPodcast: () -> Unit) : () -> Unit {
    override fun invoke() {
        onNavigateToPodcast()
    }
}
