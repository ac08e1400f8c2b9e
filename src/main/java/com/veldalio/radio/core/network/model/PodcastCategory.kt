/*
 * A podcast category, flagged by isGroup, listing its podcasts, item count, endpoint and an icon
 * image.
 */
package com.veldalio.radio.core.network.model

data class PodcastCategory(
    val title: String?,
    val description: String?,
    val endpoint: String?,
    val isGroup: Boolean?,
    val numberOfItems: Int?,
    val podcasts: List<Podcast>?,
    val iconImageUrl: String?
)
