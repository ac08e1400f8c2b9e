/*
 * Works the same way as the category span adapter, but over a list of podcasts.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.veldalio.radio.core.network.model.Podcast

class SearchResultItemSpan(
    private val span: LazyGridItemSpanScope.(Podcast) -> GridItemSpan,
    private val items: List<Podcast>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid scope is passed through as the lambda's receiver; an index outside items makes the
     * lookup throw.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(
        scope,
        items[i]
    )
}
