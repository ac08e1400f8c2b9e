/*
 * Adapts a per-category span lambda to the index-based span form a lazy grid asks for, by looking
 * each index up in a fixed list.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.veldalio.radio.core.network.model.PodcastCategory

class PodcastListItemSpan(
    private val span: LazyGridItemSpanScope.(PodcastCategory) -> GridItemSpan,
    private val items: List<PodcastCategory>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(
        scope,
        items[i]
    )
}
