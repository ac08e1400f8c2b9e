package com.veldalio.radio.app.ui.podcast

/**
 * Forwards each invocation to the wrapped click callback unchanged.
 */
internal class PodcastEpisodeClickAction(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
