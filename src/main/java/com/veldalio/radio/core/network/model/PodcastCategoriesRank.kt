/*
 * A ranked podcast category entry with internal and display names and a sortOrder.
 */
package com.veldalio.radio.core.network.model

data class PodcastCategoriesRank(
    val id: Int?,
    val name: String?,
    val displayName: String?,
    val sortOrder: Int?
)
