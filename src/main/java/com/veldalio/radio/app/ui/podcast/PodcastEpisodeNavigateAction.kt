/*
 * Forwards each invocation to the wrapped podcast navigation callback unchanged.
 */
package com.veldalio.radio.app.ui.podcast

internal class PodcastEpisodeNavigateAction(
    private val onNavigateToPodcast: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToPodcast()
    }
}
