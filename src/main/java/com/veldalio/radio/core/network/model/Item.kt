/*
 * Describes one content entry; every property except layout is nullable, so readers must handle
 * missing values.
 */
package com.veldalio.radio.core.network.model

data class Item (
    val audio: List<Audio>?,
    val sponsors: List<Sponsors>?,
    val id: String?,
    var imageUrl: String?,
    val layout: ContentLayout,
    val title: String?,
    val type: String?,
    val subtitle: String?,
    val publishDate: String?,
    val publishDateFriendly: String?,
    val sectionName: String?,
    val overlayImage: ContentOverlayImage?,
    val url: String?,
    val channelId: Int?,
    val enrichedAdMetadata: Boolean?
)
