/*
 * Adapts an (index, item) key function into the index-only key lambda a lazy list expects.
 */
package com.veldalio.radio.app.ui.podcast.component

import com.veldalio.radio.player.model.EpisodePlayed

internal class EpisodeItemKey(
    private val key: (Int, EpisodePlayed) -> Any,
    private val items: List<EpisodePlayed>
) : (Int) -> Any {
    override fun invoke(it: Int): Any {
        return key(it, items[it])
    }
}
