/*
 * Maps an Item to a ContentItem variant chosen by the exact string in its layout type, with one
 * case per layout constant. An unknown type throws IllegalArgumentException instead of producing a
 * fallback.
 */
package com.veldalio.radio.core.network.model

/**
 * Matching is exact and case-sensitive, so "Audio-box" or a trailing space falls through to the
 * error branch.
 */
private const val LAYOUT_TYPE_SECTION_PLAYER_BOX = "section-player-box"
private const val LAYOUT_TYPE_SECTION_BOX = "section-box"
private const val LAYOUT_TYPE_CONTEST_BOX = "contest-box"
private const val LAYOUT_TYPE_PODCAST_BOX = "podcast-box"
private const val LAYOUT_TYPE_CONTENT_BOX_FULL = "content-box-full"
private const val LAYOUT_TYPE_CONTENT_BOX = "content-box"
private const val LAYOUT_TYPE_AUDIO_BOX = "audio-box"
private const val LAYOUT_TYPE_BULLETIN_BOX = "bulletin-box"

/**
 * The whole Item is wrapped unchanged; for an unlisted layout type, IllegalArgumentException
 * propagates to the caller.
 */
fun Item.toContentItem(): ContentItem {
    return when (this.layout.type) {
        LAYOUT_TYPE_BULLETIN_BOX -> ContentItem.BulletinBoxItem(this)
        LAYOUT_TYPE_SECTION_BOX -> ContentItem.SectionBoxItem(this)
        LAYOUT_TYPE_SECTION_PLAYER_BOX -> ContentItem.SectionPlayerBoxItem(this)
        LAYOUT_TYPE_AUDIO_BOX -> ContentItem.AudioBoxItem(this)
        LAYOUT_TYPE_CONTENT_BOX_FULL -> ContentItem.ContentBoxFullItem(this)
        LAYOUT_TYPE_CONTENT_BOX -> ContentItem.ContentBoxItem(this)
        LAYOUT_TYPE_PODCAST_BOX -> ContentItem.PodcastBoxItem(this)
        LAYOUT_TYPE_CONTEST_BOX -> ContentItem.ContestBoxItem(this)
        else -> throw IllegalArgumentException("Unknown layout type: ${this.layout.type}")
    }
}
