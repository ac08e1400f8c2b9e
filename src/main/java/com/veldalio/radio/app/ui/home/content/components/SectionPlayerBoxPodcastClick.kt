/*
 * Click handler that reports an item's id as text and its title, passing a null title as an empty
 * string.
 */
package com.veldalio.radio.app.ui.home.content.components

import com.veldalio.radio.core.network.model.Item

internal class SectionPlayerBoxPodcastClick(
    private val podcastClick: (String, String) -> Unit,
    private val item: Item
) : Function0<Unit> {

    override fun invoke() {
        podcastClick(item.id.toString(), item.title.orEmpty())
    }
}
