package com.veldalio.radio.core.network.model

/**
 * Sealed, so an exhaustive when over ContentItem must list all eight wrappers, and adding a box
 * type forces every such when to change.
 */
sealed class ContentItem {
    // One wrapper per box type in a layout, so every box can be handled as a ContentItem.
    data class PodcastBoxItem(val item: Item) : ContentItem()
    data class AudioBoxItem(val item: Item) : ContentItem()
    data class SectionBoxItem(val item: Item) : ContentItem()
    data class ContentBoxItem(val item: Item) : ContentItem()
    data class ContentBoxFullItem(val item: Item) : ContentItem()
    data class SectionPlayerBoxItem(val item: Item) : ContentItem()
    data class BulletinBoxItem(val item: Item) : ContentItem()
    data class ContestBoxItem(val item: Item) : ContentItem()
}
